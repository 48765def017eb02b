package dordalix.data;

import com.alibaba.fastjson.JSON;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dordalix.util.CollectionUtils;

//树节点处理工具类
@SuppressWarnings("unchecked")
public abstract class TreeNodeUtils {
	private TreeNodeUtils() {
	}

	/**
	 * 将给定的{@link TreeNode}集合转换为JSON格式
	 * 
	 * @param nodes
	 *            树节点集合
	 * @return 返回一个JSON字符串
	 */
	public static String toJSON(List<TreeNode> nodes) {
		return toJSON(nodes, false);
	}

	/**
	 * 将给定的{@link TreeNode}集合转换为JSON格式
	 * 
	 * @param nodes
	 *            树节点集合
	 * @param withChildren
	 *            是否将子节点全给
	 * @return 返回一个JSON字符串
	 */
	public static String toJSON(Collection<TreeNode> nodes, boolean withChildren) {
		// An empty selection set means no node is marked selected.
		return toJSON(nodes, Collections.EMPTY_SET, withChildren, new TreeNodeDataGetter());
	}

	/**
	 * 将给定的{@link TreeNode}集合转换为JSON格式
	 * 
	 * @param nodes
	 *            树节点集合
	 * @param dataGetter
	 *            令树节点数据可以灵活改变的字段名称提取器。
	 * @return 返回一个JSON字符串
	 */
	public static String toJSON(List nodes, NodeDataGetter dataGetter) {
		return toJSON(nodes, false, dataGetter);
	}

	/**
	 * 将给定的{@link TreeNode}集合转换为JSON格式
	 * 
	 * @param nodes
	 *            树节点集合
	 * @param withChildren
	 *            是否将子节点全给
	 * @param dataGetter
	 *            令树节点数据可以灵活改变的字段名称提取器。
	 * @return 返回一个JSON字符串
	 */
	public static String toJSON(Collection nodes, boolean withChildren, NodeDataGetter dataGetter) {
		return toJSON(nodes, Collections.EMPTY_SET, withChildren, dataGetter);
	}

	/**
	 * 将给定的{@link TreeNode}集合转换为JSON格式
	 * 
	 * @param nodes
	 *            树节点集合
	 * @param selectedKeys
	 *            被选中的树节点的键
	 * @param withChildren
	 *            是否将子节点全给
	 * @return 返回一个JSON字符串
	 */
	public static String toJSON(Collection nodes, Set selectedKeys, boolean withChildren) {
		return toJSON(nodes, selectedKeys, withChildren, new TreeNodeDataGetter());
	}

	/**
	 * 将给定的{@link TreeNode}集合转换为JSON格式
	 * 
	 * @param nodes
	 *            树节点集合
	 * @param selectedKeys
	 *            被选中的树节点的键
	 * @param withChildren
	 *            是否将子节点全给
	 * @param dataGetter
	 *            令树节点数据可以灵活改变的字段名称提取器
	 * @return 返回一个JSON字符串
	 */
	public static String toJSON(Collection nodes, Set selectedKeys, boolean withChildren, NodeDataGetter dataGetter) {
		// The top level has no parent, so a selected top-level node sets no expand flag.
		List<Map<String, Object>> list = getList(null, nodes, selectedKeys, withChildren, dataGetter);
		return JSON.toJSONString(list);
	}

	// 获取用于生成树JSON的List
	private static List<Map<String, Object>> getList( //
			Map parent, Collection nodes, Set selectedKeys, boolean withChildren, NodeDataGetter dataGetter) {
		// Output keeps the iteration order of the input collection.
		List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();

		for (Object node : nodes) {
			Map<String, Object> map = new HashMap<String, Object>();
			list.add(map);
			String title = dataGetter.getNodeName(node);
			map.put("title", title); // 每个节点的名称
			String key = dataGetter.getId(node);
			map.put("key", key); // 节点对应的键
			// Ids are compared as strings, so selectedKeys must contain strings to match.
			boolean selected = selectedKeys.contains(key);
			map.put("select", selected); // 该节点是否被选中
			// Every node is marked as a folder, including nodes without children.
			map.put("isFolder", true); // 设置为目录节点
			if (selected && parent != null) {
				// Only the direct parent is expanded. Ancestors higher up get expand only if they
				// are themselves selected.
				parent.put("expand", true); // 显式被选择的节点，其父节点亦显式出来
			}
			Collection children = dataGetter.getChildren(node);
			if (CollectionUtils.isNotEmpty(children)) {
				if (withChildren) {
					// Recursion covers the whole subtree. When withChildren is false, only isLazy
					// is set, and only for nodes that have children.
					map.put("children", getList(map, children, selectedKeys, true, dataGetter)); // 递归获取子目录
				} else
					map.put("isLazy", true); // 采用异步延时加载
			}
		}
		return list;
	}

	// 树节点默认属性获取器
	private static final class TreeNodeDataGetter implements NodeDataGetter<TreeNode> {
		@Override
		public String getId(TreeNode node) {
			// A null id throws NullPointerException.
			return node.getId().toString(); // 节点编号
		}

		@Override
		public String getNodeName(TreeNode node) {
			return node.getNodeName();
		}

		@Override
		public String getParentId(TreeNode node) {
			// A top-level node has a null parent id, so this throws NullPointerException for it.
			return node.getParentId().toString(); // 父节点编号
		}

		@Override
		public Collection getChildren(TreeNode node) {
			return node.getChildren();
		}
	}

	/**
	 * 树节点数据获取器,根据自己的情况实现该接口的这4个方法来适应它
	 */
	public interface NodeDataGetter<T> {
		String getId(T node);

		String getNodeName(T node);

		String getParentId(T node);

		Collection getChildren(T node);
	}

}
