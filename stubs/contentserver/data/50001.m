stand-in model 50001
