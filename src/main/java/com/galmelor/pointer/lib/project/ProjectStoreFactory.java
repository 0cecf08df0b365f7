/*
 * Builds a ProjectStore for a given Android context and leaves the choice of implementation to
 * each factory.
 */
package com.galmelor.pointer.lib.project;

import android.content.Context;

public interface ProjectStoreFactory {

    ProjectStore createProjectStore(Context context);
}
