package au.com.bravitro.trademax.client.widget.orderpad.direct.component;

import com.sun.javafx.scene.traversal.Algorithm;
import com.sun.javafx.scene.traversal.Direction;
import com.sun.javafx.scene.traversal.TraversalContext;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;

/**
 * Focus traversal in the order of the given nodes instead of the layout order. NEXT and
 * PREVIOUS move to the next or previous node that can take focus (focus traversable, visible,
 * enabled), wrapping around at either end. Other directions are left to the default engine.
 */
public class ExplicitTabOrderAlgorithm implements Algorithm {

    private final List<Node> nodes;

    public ExplicitTabOrderAlgorithm(Node... nodes) {
        this.nodes = Arrays.asList(nodes);
    }

    @Override
    public Node select(Node owner, Direction dir, TraversalContext context) {
        boolean forward;
        if (dir == Direction.NEXT || dir == Direction.NEXT_IN_LINE) {
            forward = true;
        } else if (dir == Direction.PREVIOUS) {
            forward = false;
        } else {
            return null;
        }
        int index = indexOf(owner);
        if (index < 0) {
            return forward ? selectFirst(context) : selectLast(context);
        }
        int size = nodes.size();
        for (int step = 1; step < size; step++) {
            Node candidate = nodes.get(Math.floorMod(index + (forward ? step : -step), size));
            if (canFocus(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public Node selectFirst(TraversalContext context) {
        for (Node node : nodes) {
            if (canFocus(node)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public Node selectLast(TraversalContext context) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            if (canFocus(nodes.get(i))) {
                return nodes.get(i);
            }
        }
        return null;
    }

    /**
     * The listed node that is the owner or contains it (e.g. the editor inside a date field).
     */
    private int indexOf(Node owner) {
        for (Node node = owner; node != null; node = node.getParent()) {
            int index = nodes.indexOf(node);
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    private static boolean canFocus(Node node) {
        if (node == null || !node.isFocusTraversable() || node.isDisabled() || node.getScene() == null) {
            return false;
        }
        for (Node n = node; n != null; n = n.getParent()) {
            if (!n.isVisible()) {
                return false;
            }
        }
        return true;
    }
}
