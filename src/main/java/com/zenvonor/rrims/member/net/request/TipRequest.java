package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

/**
 * A page of tips, or the tip whose view count goes up.
 */
@Setter
public class TipRequest extends BaseRequest {
    private static final long serialVersionUID = 6142807648565975041L;
    private int page;
    private int rows;
    /**
     * Left null when paging, so Gson omits it; page and rows are always sent.
     */
    private Long tipId;
}
