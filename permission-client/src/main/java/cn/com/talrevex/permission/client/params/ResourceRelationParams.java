/*
 * One user and the resources to grant directly or take away in a sheet. The set starts empty
 * rather than null.
 */
package cn.com.talrevex.permission.client.params;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ResourceRelationParams implements Serializable {

    @NotNull
    private Long userId;

    @NotNull
    private Set<Long> resourceIdSet = Collections.emptySet();
}
