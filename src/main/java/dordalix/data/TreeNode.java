/*
 * Defines a serializable tree node with an id, display name, parent id and child list.
 */
package dordalix.data;

import java.io.Serializable;
import java.util.List;

//一个树节点接口，实现了该接口的POJO类方便写树
public interface TreeNode extends Serializable {
	Object getId(); // 节点编号
	String getNodeName(); // 节点名称
	Object getParentId(); // 父节点编号(如果为顶级节点则为null)
	List getChildren();
}
