package org.veltelix.glk;

/**
 * Keeps one matching extent ready ahead, so the filter sees each extent one step before it is
 * returned.
 */
public class FilteredExtentTreeIterator
extends
        ExtentTreeIterator
{
    private ExtentFilter filter;
    private Extent next;
    public FilteredExtentTreeIterator(Extent root, ExtentFilter filter)
    {
        super(root);
        // The filter must be set before the first lookahead. The superclass constructor has
        // already run at this point, so the tree is ready to read.
        this.filter = filter;
        this.findNextFiltered();
    }
    /**
     * Advances to the next extent that passes the filter, or sets next to null if there is none.
     */
    protected void findNextFiltered()
    {
        // Calls go to super explicitly, because this class's own hasNext and next read the
        // lookahead instead of the tree.
        while (super.hasNext())
        {
            Extent current = super.next();
            if (this.filter.pass(current))
            {
                this.next = current;
                return;
            }
        }
        // we've exhausted the iterator and did not find a good candidate for "next"
        // so we want to set next to null here, regardless of its current state.
        this.next = null;
    }
    @Override
    public boolean hasNext()
    {
        return this.next != null;
    }
    @Override
    public Extent next()
    {
        // Take the ready value before advancing, since findNextFiltered overwrites it.
        Extent r = this.next;
        this.findNextFiltered();
        return r;
    }
    
    
}
