/*
 * Describes one role's resource change: the resource ids to add and the ids to remove.
 */
package cn.com.talrevex.permission.client.params;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ResourceSelectionParams implements Serializable {

    @NotNull
    private Long roleId;

    @NotNull
    private Set<Long> addIdSet = Collections.emptySet();

    @NotNull
    private Set<Long> removeIdSet = Collections.emptySet();
}
