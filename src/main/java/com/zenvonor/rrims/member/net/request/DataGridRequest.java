/*
 * Paged query request whose defaults ask for page 1 with 15 rows.
 */
package com.zenvonor.rrims.member.net.request;

import com.zenvonor.rrims.member.net.request.base.BaseRequest;

import lombok.Setter;

@Setter
public class DataGridRequest extends BaseRequest {
    private static final long serialVersionUID = -5726358220696912656L;
    private int page = 1;
    private int rows = 15;
    /**
     * Both sortType and category default to -1L when no setter is called.
     */
    private Long sortType = -1L;
    private Long category = -1L;
    private String query;
}
