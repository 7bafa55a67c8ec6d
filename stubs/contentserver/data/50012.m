stand-in model 50012
