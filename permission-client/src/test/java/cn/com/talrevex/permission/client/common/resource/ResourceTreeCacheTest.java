/*
 * Tests how a resource tree is built from nodes listed child before parent, and how
 * ResourceTreeCache maps it to leveled views, a depth-first list and a root-to-node way. Other
 * tests check that an orphan is refused and so is deleting a node with children. They also check
 * that a serialized copy still works and how the two index resolvers split keys.
 */
package cn.com.talrevex.permission.client.common.resource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import cn.com.talrevex.permission.client.common.resource.resolver.DefaultResourceIndexResolver;
import cn.com.talrevex.permission.client.common.resource.resolver.JsonResourceIndexResolver;
import cn.com.talrevex.permission.client.common.tree.Tree;
import cn.com.talrevex.permission.client.common.tree.TreeBuilder;
import cn.com.talrevex.permission.client.common.tree.TreeView;
import cn.com.talrevex.permission.client.exception.PermissionSystemException;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.util.SerializationUtils;

class ResourceTreeCacheTest {

    /**
     * Left empty: the lambda returns a bare View, and the cache fills in id, level and children.
     */
    static class View extends TreeView<View> {
    }

    private static ResourceTreeNode node(long id, long parentId) {
        ResourceTreeNode node = new ResourceTreeNode();
        node.setId(id);
        node.setParentId(parentId);
        return node;
    }

    /** 1 -> (2 -> 4), (3 -> 5), listed child before parent. */
    private static Tree<ResourceTreeNode> threeLevels() {
        return TreeBuilder.createTree(Lists.newArrayList(node(4, 2), node(5, 3), node(2, 1), node(3, 1), node(1, 0)));
    }

    @Test
    void buildsNestingLevelsOrderAndWay() {
        ResourceTreeCache cache = new ResourceTreeCache(threeLevels(), HashMultimap.create());

        List<View> views = cache.getResourceTree(node -> new View());
        assertThat(views).extracting(View::getId).containsExactly(1L);
        View root = views.get(0);
        // Levels start at 1 at the root, so node 4, two steps down, has level 3.
        assertThat(root.getLevel()).isEqualTo(1);
        assertThat(root.getChildren()).extracting(View::getId).containsExactly(2L, 3L);
        assertThat(root.getChildren()).extracting(View::getLevel).containsExactly(2, 2);
        assertThat(root.getChildren().get(0).getChildren()).extracting(View::getId, View::getLevel).containsExactly(
                tuple(4L, 3));
        assertThat(root.getChildren().get(1).getChildren()).extracting(View::getId).containsExactly(5L);

        // Depth first, parent before children: 1, then branch 2 with 4, then branch 3 with 5.
        assertThat(cache.findAllResources(ResourceTreeNode::getId)).containsExactly(1L, 2L, 4L, 3L, 5L);
        // Root first down to the node: 1, its parent 3, then 5.
        assertThat(cache.getResourceWay(5L)).extracting(ResourceTreeNode::getId).containsExactly(1L, 3L, 5L);
    }

    @Test
    void refusesOrphansAndDeletingABranch() {
        // Parent 9 is no listed node, so building fails.
        assertThatThrownBy(() -> TreeBuilder.createTree(Lists.newArrayList(node(1, 0), node(2, 9))))
                .isInstanceOf(RuntimeException.class);

        Tree<ResourceTreeNode> tree = threeLevels();
        // Node 2 still has child 4, so deletion is refused and 2 stays.
        assertThatThrownBy(() -> tree.deleteNode(2L)).isInstanceOf(PermissionSystemException.class);
        assertThat(tree.containsId(2L)).isTrue();
    }

    @Test
    @SuppressWarnings("unchecked")
    void aDeserializedTreeStillWorks() throws Exception {
        Tree<ResourceTreeNode> tree = (Tree<ResourceTreeNode>) SerializationUtils.deserialize(SerializationUtils.serialize(threeLevels()));
        // 5 is a leaf, so it can be deleted and the walk then ends at 3.
        tree.deleteNode(5L);
        assertThat(tree.findAllTreeNode(ResourceTreeNode::getId)).containsExactly(1L, 2L, 4L, 3L);
    }

    @Test
    void resolvesDefaultAndJsonContexts() {
        // Split on commas and trimmed; the blank entry is dropped and the repeated a is kept once.
        assertThat(new DefaultResourceIndexResolver().doResolver(" a, ,b,a")).containsExactlyInAnyOrder("a", "b");
        JsonResourceIndexResolver json = new JsonResourceIndexResolver();
        // Only the keys field is read; with none, the result is empty.
        assertThat(json.doResolver("{\"keys\":\"x, y\",\"other\":\"z\"}")).containsExactlyInAnyOrder("x", "y");
        assertThat(json.doResolver("{\"other\":\"z\"}")).isEmpty();
    }
}
