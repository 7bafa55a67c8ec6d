stand-in model 50013
