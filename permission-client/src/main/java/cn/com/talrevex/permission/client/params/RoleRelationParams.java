/*
 * One user and the roles to give or take away in a sheet. The set starts empty rather than null.
 */
package cn.com.talrevex.permission.client.params;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RoleRelationParams implements Serializable {

    @NotNull
    private Long userId;

    @NotNull
    private Set<Long> roleIdSet = Collections.emptySet();
}
