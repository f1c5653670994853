/*
 * Checked exception that the workflow service throws on failed deployment, deletion, lookup or
 * task completion; its four constructors pass message and cause to Exception.
 */
package com.fentanix.workfolw.service;

/**
 * 业务流程处理异常类；
 */
public class BussProcessExcpetion extends Exception {
    
    private static final long serialVersionUID = 1L;

    public BussProcessExcpetion(){
        super();
    }
    
    public BussProcessExcpetion(String errMsg){
        super(errMsg);
    }
    
    public BussProcessExcpetion(Throwable e){
        super(e);
    }
    
    public BussProcessExcpetion(String errMsg,Throwable e){
        super(errMsg,e);
    }
}
