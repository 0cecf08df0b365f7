/*
 * Supplies this module's ProjectStore by returning the BuiltInProjects singleton, so every call
 * gets the same store.
 */
package com.galmelor.pointer.edu.builtin;

import android.content.Context;

import com.galmelor.pointer.lib.project.ProjectStore;
import com.galmelor.pointer.lib.project.ProjectStoreFactory;

public class BuiltInProjectsFactory implements ProjectStoreFactory {
  @Override
  public ProjectStore createProjectStore(Context context) {
    return BuiltInProjects.getInstance(context);
  }
}
