/*
 * Checks the JSON that TreeNodeUtils builds from a small tree: node 1 with children 2 and 3, and
 * node 2 with child 4. One test nests children and marks selection; the other leaves children out
 * and only flags parents as lazy.
 */
package dordalix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class TreeNodeUtilsTest {

	static class Node implements TreeNode {
		final Integer id;
		final Integer parentId;
		final List children;

		Node(Integer id, Integer parentId, Node... children) {
			this.id = id;
			this.parentId = parentId;
			this.children = Arrays.asList(children);
		}

		public Object getId() {
			return id;
		}

		public String getNodeName() {
			return "node" + id;
		}

		public Object getParentId() {
			return parentId;
		}

		public List getChildren() {
			return children;
		}
	}

	private final List<TreeNode> tree = Collections.<TreeNode> singletonList(
			new Node(1, null, new Node(2, 1, new Node(4, 2)), new Node(3, 1)));

	@Test
	public void nestedWithSelectedKeyExpandingItsParent() {
		// Selected keys are matched against the ids as strings, so "4" picks node 4.
		JSONArray roots = JSON.parseArray(TreeNodeUtils.toJSON(tree, new HashSet<String>(Arrays.asList("4")), true));
		JSONObject root = roots.getJSONObject(0);
		assertEquals("node1", root.getString("title"));
		assertEquals("1", root.getString("key"));
		JSONObject two = root.getJSONArray("children").getJSONObject(0);
		assertEquals("2", two.getString("key"));
		assertEquals(true, two.get("expand"));
		// Only the selected node's direct parent is expanded; the root, two levels up, is not.
		assertNull(root.get("expand"));
		JSONObject four = two.getJSONArray("children").getJSONObject(0);
		assertEquals(true, four.get("select"));
		assertFalse(two.getBooleanValue("select"));
		// Node 4 has no children yet is marked isFolder, and it carries no children key.
		assertEquals(true, four.get("isFolder"));
		assertNull(four.get("children"));
	}

	@Test
	public void withoutChildrenOnlyMarksLazy() {
		JSONObject root = JSON.parseArray(TreeNodeUtils.toJSON(tree)).getJSONObject(0);
		// Without the extra arguments, a node with children gets isLazy and no children array, and
		// a childless node gets neither.
		assertEquals(true, root.get("isLazy"));
		assertNull(root.get("children"));
		JSONObject leaf = JSON.parseArray(TreeNodeUtils.toJSON(Collections.<TreeNode> singletonList(new Node(9, null)))).getJSONObject(0);
		assertNull(leaf.get("isLazy"));
	}
}
