/*
 * Empty serializable parent shared by the request classes, holding only a version id.
 */
package com.zenvonor.rrims.member.net.request.base;

import java.io.Serializable;

public class BaseRequest implements Serializable {
    private static final long serialVersionUID = 4418866330083588552L;
}
