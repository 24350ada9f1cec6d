package com.pelvonor.chat.modules.me.fragment;

/**
 * The prize answer of a claim, as the VIP, rank and PK screens read it (same as the model class).
 */
public class User_Vip_Gift extends com.pelvonor.chat.model.User_Vip_Gift {
}
