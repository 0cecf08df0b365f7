/*
 * Callback RTreeWriter.add invokes on the leaf that just gained an entry.
 */
package rtree;

public interface NodeVisitor {

	void visit(RTreeWriter.Node node);

}
