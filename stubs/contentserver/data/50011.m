stand-in model 50011
