/*
 * Adapts a stored library to the mate-pair library interface. The mate orientation is fixed by the
 * kind of library, and the insert-size distance is built from the library's minimum and maximum
 * size once, at construction.
 */
package org.veltelix.glk.adapter;

import org.veltelix.jillion.trace.frg.Distance;
import org.veltelix.jillion.trace.frg.Library;
import org.veltelix.jillion.trace.frg.MateOrientation;

public class GLKLibraryAdapter implements Library{
    
    /**
     * Treats random libraries as having inward-facing mates.
     */
    public static GLKLibraryAdapter adaptRandomLibrary(org.veltelix.glk.Library glkLibrary){
        return new GLKLibraryAdapter(glkLibrary, MateOrientation.INNIE);
    }
    /**
     * Treats transposon libraries as having outward-facing mates.
     */
    public static GLKLibraryAdapter adaptTransposonLibrary(org.veltelix.glk.Library glkLibrary){
       return new GLKLibraryAdapter(glkLibrary, MateOrientation.OUTTIE);
    }
    private org.veltelix.glk.Library glkLibrary;
    private Distance distance;
    private MateOrientation mateOrientation;
    
    
    private GLKLibraryAdapter(org.veltelix.glk.Library glkLibrary,MateOrientation mateOrientation){
        this.glkLibrary = glkLibrary;
        this.distance = Distance.buildDistance(glkLibrary.getMinSize(), glkLibrary.getMaxSize());
        this.mateOrientation = mateOrientation;
        
    }

    public Distance getDistance() {
        return distance;
    }

    public String getId() {
        return glkLibrary.getId().toString();
    }

    public MateOrientation getMateOrientation() {
        return mateOrientation;
    }
    /**
     * Hashing and equality look only at the wrapped library. So the same library adapted as random
     * and as transposon gives equal objects, despite their different orientations.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((glkLibrary == null) ? 0 : glkLibrary.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof GLKLibraryAdapter))
            return false;
        GLKLibraryAdapter other = (GLKLibraryAdapter) obj;
        if (glkLibrary == null) {
            if (other.glkLibrary != null)
                return false;
        } else if (!glkLibrary.equals(other.glkLibrary))
            return false;
        return true;
    }

}
