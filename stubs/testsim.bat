@echo off
rem Stand-in for the host simulator's launcher, which can't run here; it only marks the install folder.
echo testsim.bat stand-in: %1 not simulated
