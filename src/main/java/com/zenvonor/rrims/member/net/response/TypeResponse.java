/*
 * Read-only list of gift or recycle types; the list has no initializer, so it is null until
 * filled.
 */
package com.zenvonor.rrims.member.net.response;

import com.zenvonor.rrims.member.beans.GiftOrRecycleType;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;

import java.util.List;

import lombok.Getter;

@Getter
public class TypeResponse extends BaseResponse {
    private static final long serialVersionUID = 1169281722592658048L;
    private List<GiftOrRecycleType> types;
}
