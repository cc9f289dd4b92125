package org.veltelix.glk;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Iterates over all descendants of an extent, returning each parent after its children.
 */
public class ExtentTreeIterator
implements
        Iterator<Extent>
{
    /**
     * Each target is paired with the iterator over its children. iteratorStack always holds one
     * more entry than targetStack, because the root's level has an iterator but no target to
     * return.
     */
    private Deque<Extent> targetStack = new LinkedList<Extent>();
    private Deque<Iterator<Extent>> iteratorStack = new LinkedList<Iterator<Extent>>();

    public ExtentTreeIterator(Extent root)
    {
        // The root itself is never returned; only its descendants are.
        decendToExtent(root);
        // the stack at this point will have some level, use it's targets,
        // but no actual target to return from that.  So do an initial pop to remove that level
        // from the stack.
        this.targetStack.pop();
    }
    protected void decendToExtent(Extent e)
    {
        targetStack.push(e);
        iteratorStack.push(e.getChildren().iterator());
    }
    @Override
    public boolean hasNext()
    {
        // if the current iterator has another element, OR the target stack is not empty, then we have more elements.
        return this.iteratorStack.peek().hasNext() || !this.targetStack.isEmpty();
    }
    protected Iterator<Extent> currentLevel()
    {
        return this.iteratorStack.peek();
    }
    @Override
    public Extent next()
    {
        return this.nextRecursive();
    }
    /**
     * Descends through children until it reaches a leaf or an exhausted level, so recursion depth
     * is bounded by tree depth. For a root R with child A, where A has children B and C, the order
     * is B, C, A.
     */
    protected Extent nextRecursive()
    {
        if (currentLevel().hasNext())
        {
            Extent e = currentLevel().next();
            if (e.hasChildren())
            {
                // if we've got children, then set the expected target to be the parent (e),
                // and register the child level to be processed.
                this.targetStack.push(e);
                this.iteratorStack.push(e.getChildren().iterator());
                return this.nextRecursive();
            }
            else
            {
                return e;
            }
        }
        else
        {
            // at the current level, we have exhausted the iterator.
            // remove the current iterator, and return the target.
            this.iteratorStack.pop();
            return this.targetStack.pop();
        }
    }
    /**
     * Removal is not supported; calls leave the tree and the iteration unchanged.
     */
    @Override
    public void remove()
    {
        // NO-OP
    }
}
