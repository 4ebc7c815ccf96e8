/*
 * Serializable holder of a phone verification code, its phone number and its send time.
 */
package com.evlalor.common.model;

import java.io.Serializable;

public class VarifyCode implements Serializable
{
    private static final long serialVersionUID = 308152743604188780L;
    
    //手机验证码
    public String code;

    //手机号
    public String phone;
    
    //发送时间
    public long sendTime;
    
}
