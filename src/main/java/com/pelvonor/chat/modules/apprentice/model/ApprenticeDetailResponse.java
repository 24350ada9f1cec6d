/*
 * Response model of the apprentice detail data: the list of inviter users plus VIP welfare pieces,
 * which are a titled link, a rule text, a titled list of gains and the current status string.
 * Every field is null until set.
 */
package com.pelvonor.chat.modules.apprentice.model;

import com.pelvonor.chat.model.Apprentice;

import java.util.List;

public class ApprenticeDetailResponse {
    private List<Apprentice> inviter_user;
    private VipWelfareLink vip_welfare_link;
    private String vip_welfare_rule;
    /**
     * Named as a list but holds a single VipGain; the entries themselves sit in that object's own
     * list.
     */
    private VipGain vip_gain_list;
    /**
     * Kept as a string, so the status is compared as text, and an unset status reads null.
     */
    private String vip_current_status;

    public List<Apprentice> getInviter_user() {
        return inviter_user;
    }

    public void setInviter_user(List<Apprentice> inviter_user) {
        this.inviter_user = inviter_user;
    }

    public VipWelfareLink getVip_welfare_link() {
        return vip_welfare_link;
    }

    public void setVip_welfare_link(VipWelfareLink vip_welfare_link) {
        this.vip_welfare_link = vip_welfare_link;
    }

    public String getVip_welfare_rule() {
        return vip_welfare_rule;
    }

    public void setVip_welfare_rule(String vip_welfare_rule) {
        this.vip_welfare_rule = vip_welfare_rule;
    }

    public VipGain getVip_gain_list() {
        return vip_gain_list;
    }

    public void setVip_gain_list(VipGain vip_gain_list) {
        this.vip_gain_list = vip_gain_list;
    }

    public String getVip_current_status() {
        return vip_current_status;
    }

    public void setVip_current_status(String vip_current_status) {
        this.vip_current_status = vip_current_status;
    }
}
