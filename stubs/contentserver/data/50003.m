stand-in model 50003
