/*
 * Moves keyboard focus through a fixed list of nodes. Forward and backward steps start from the
 * focused node's place in the list, go round the ends, and stop at the first node that can take
 * focus, is enabled and is visible in the scene tree. selectFirst and selectLast reuse select with
 * no owner.
 */
package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import com.sun.javafx.scene.NodeHelper;
import com.sun.javafx.scene.traversal.Algorithm;
import com.sun.javafx.scene.traversal.Direction;
import com.sun.javafx.scene.traversal.TraversalContext;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;

/**
 * Tab order by the given list instead of the layout, skipping nodes that cannot take focus and
 * wrapping at either end.
 */
public class ExplicitTabOrderAlgorithm implements Algorithm {

    private final List<Node> nodes;

    public ExplicitTabOrderAlgorithm(Node... nodes) {
        this.nodes = Arrays.asList(nodes);
    }

    @Override
    public Node select(Node owner, Direction dir, TraversalContext context) {
        // Only NEXT, NEXT_IN_LINE and PREVIOUS are handled; any other direction returns null.
        if (dir != Direction.NEXT && dir != Direction.NEXT_IN_LINE && dir != Direction.PREVIOUS) {
            return null;
        }
        int step = dir == Direction.PREVIOUS ? -1 : 1;
        int index = nodes.indexOf(owner);
        // An owner not in the list starts at -1 going forward, so index 0 is tried first, and at
        // size going back, so the last index is tried first.
        if (index < 0 && step < 0) {
            index = nodes.size();
        }
        for (int i = 1; i <= nodes.size(); i++) {
            // floorMod wraps in both directions: with 4 nodes and index 3 going forward, i=1 gives
            // 0; with index 0 going back, it gives 3. Each node is tried at most once, with the
            // owner itself last, and the result is null if none qualifies.
            Node node = nodes.get(Math.floorMod(index + i * step, nodes.size()));
            if (node.isFocusTraversable() && !node.isDisabled() && NodeHelper.isTreeVisible(node)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public Node selectFirst(TraversalContext context) {
        return select(null, Direction.NEXT, context);
    }

    @Override
    public Node selectLast(TraversalContext context) {
        return select(null, Direction.PREVIOUS, context);
    }
}
