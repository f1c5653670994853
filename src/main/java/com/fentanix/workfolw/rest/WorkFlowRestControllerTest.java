package com.fentanix.workfolw.rest;

public class WorkFlowRestControllerTest {}
