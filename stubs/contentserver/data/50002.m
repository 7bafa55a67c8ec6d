stand-in model 50002
