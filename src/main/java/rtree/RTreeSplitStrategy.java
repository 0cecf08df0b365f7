package rtree;

import geometry.BoundingBox;
import spatial.index.SpatialItem;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * Splits a node that holds more than getMaxEntries() into two: what it holds is ordered by centre
 * along the longer side of its box, and the upper half moves to a new sibling under the same
 * parent. A split root gets a new root above it; a parent that overflows in turn is split the same
 * way.
 */
public class RTreeSplitStrategy implements NodeVisitor {

	@Override
	public void visit(final RTreeWriter.Node node) {
		final int size = node.isLeaf() ? node.entries.size() : node.children.size();
		if (size <= node.getMaxEntries())
			return;
		final RTreeWriter tree = node.getTree();
		final RTreeWriter.Node sibling = tree.new Node(node.isLeaf());
		if (node.isLeaf()) {
			split(node.entries, sibling.entries, SpatialItem::getBounds, node.boundingBox);
		} else {
			split(node.children, sibling.children, n -> n.boundingBox, node.boundingBox);
			for (final RTreeWriter.Node child : sibling.children)
				child.parent = sibling;
		}
		node.updateBoundingBox(false);
		sibling.updateBoundingBox(false);
		RTreeWriter.Node parent = node.parent;
		if (parent == null) {
			parent = tree.new Node(false);
			parent.children.add(node);
			node.parent = parent;
			tree.root = parent;
		}
		parent.children.add(sibling);
		sibling.parent = parent;
		parent.updateBoundingBox(true);
		visit(parent);
	}

	// Both halves keep at least size / 2 items, which is getMinEntries() when that is at most half
	// the maximum, as DrawingCache sets it.
	private static <T> void split(final List<T> items, final List<T> other,
			final Function<T, BoundingBox> bounds, final BoundingBox box) {
		final boolean alongX = box.getWidth() >= box.getHeight();
		items.sort(Comparator.comparingDouble(t -> {
			final BoundingBox b = bounds.apply(t);
			return alongX ? b.minX + b.maxX : b.minY + b.maxY;
		}));
		final List<T> upper = items.subList(items.size() / 2, items.size());
		other.addAll(upper);
		upper.clear();
	}
}
