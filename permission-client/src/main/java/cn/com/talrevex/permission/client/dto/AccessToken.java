/*
 * An access token, the token that renews it, and its expiry. A past expiry makes the client fetch
 * another token.
 */
package cn.com.talrevex.permission.client.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 访问凭证
 */
@Data
public class AccessToken implements Serializable {

    private String accessToken;

    /**
     * 用于换取新凭证
     */
    private String updateToken;

    private Date expirationTime;
}
