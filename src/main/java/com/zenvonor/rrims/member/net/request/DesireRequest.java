/*
 * Request naming a desire by id together with a change type, using hand-written getters and
 * setters instead of Lombok.
 */
package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

public class DesireRequest extends BaseRequest {
    private static final long serialVersionUID = 4362731057326799397L;
    /**
     * desireId is a boxed Long and stays null until set, while changeType defaults to 0.
     */
    private Long desireId;
    private int changeType;

    public Long getDesireId() {
        return desireId;
    }

    public void setDesireId(Long desireId) {
        this.desireId = desireId;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
