package org.veltelix.glk;

import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

/**
 * This should probably be a singleton class.
 *
 */
public class GLK
{
    //FIXME: Add the singleton behavior here.
    private static ThreadLocal<GLKHelper> glkHelper;

    private GLK()
    {
        // Throwing here blocks instances even when the constructor is reached through reflection.
        throw new RuntimeException("The " + GLK.class.getName() + " class cannot be instatiated.");
    }

    public static GLKHelper getCurrentHelper()
    {
        // Each thread gets its own helper. Without an explicit set, a thread's first call creates
        // a new HibernateGLKHelper.
        if (glkHelper == null)
        {
            //FIXME: Where we can establish some convention for which Helper to use.
            glkHelper = new ThreadLocal<GLKHelper>()
            {
                @Override
                protected GLKHelper initialValue()
                {
                    return new HibernateGLKHelper();
                }
            };
        }
        return glkHelper.get();
    }
    public static void setCurrentHelper(GLKHelper helper)
    {
        // If this runs before any getCurrentHelper call, the ThreadLocal has no initial value, so
        // other threads that never set a helper get null.
        if (glkHelper == null)
        {
            glkHelper = new ThreadLocal<GLKHelper>();
        }
        // Only the calling thread's helper changes.
        glkHelper.set(helper);
    }
}
