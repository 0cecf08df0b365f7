/*
 * Holds one process-wide ProjectStoreFactory; getFactory throws IllegalStateException until
 * register has stored a non-null factory.
 */
package com.galmelor.pointer.lib.project;

public class ProjectFactoryHolder {
  private static ProjectStoreFactory registeredFactory = null;

  public static ProjectStoreFactory getFactory() {
    if (null != registeredFactory) {
      return registeredFactory;
    }
    throw new IllegalStateException("Projects factory is not registered");
  }

  public static void register(ProjectStoreFactory factory) {
    // Once a factory is stored, later calls are ignored; a null argument leaves the slot empty.
    if (null == registeredFactory) {
      registeredFactory = factory;
    }
  }
}
