package cn.com.talrevex.permission.client.params;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Each user of userIdSet ends with exactly the roles of roleIdSet.
 */
@Data
public class MultiRoleRelationParams implements Serializable {

    /**
     * Defaults to an immutable empty set, so assign a new set instead of adding to it.
     */
    @NotNull
    private Set<Long> userIdSet = Collections.emptySet();

    @NotNull
    private Set<Long> roleIdSet = Collections.emptySet();
}
