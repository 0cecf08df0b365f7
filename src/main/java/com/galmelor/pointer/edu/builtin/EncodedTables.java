/*
 * Keeps one table of 32-byte encoded entries per built-in project and returns an entry after
 * passing it through ByteReorder.reorderBytes. The table is chosen by comparing the project id
 * with BuiltInProjects.projectIds, so both classes must agree on the id order.
 */
package com.galmelor.pointer.edu.builtin;

import bytes.ByteReorder;

public class EncodedTables {

  //Encoded entries of project "yundola" (id==1), decoded with ByteReorder
  private final static byte[][] firstTable = {
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[]{48, 83, 13, -109, 23, -4, -56, 57, -29, -1, -93, -5, 71, -25, 13, -91, -78, 115, -18, 14, -73, 126, -119, 121, -57, 65, 62, -22, 35, -17, 49, -46}
  };

  //Encoded entries of project "barziya" (id==2), decoded with ByteReorder
  private final static byte[][] secondTable = {
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[]{-98, -118, -40, -105, 51, 8, 6, -67, 89, 66, -115, 86, -23, 3, -58, -74, -39, -19, -40, -20, -96, -13, 80, -82, 6, -21, -55, -57, -97, 31, -121, 95}
  };

  /**
   * entryId indexes the table directly: each table has 17 rows (0 to 16), so an id outside that
   * range throws ArrayIndexOutOfBoundsException. A project id matching neither entry returns null.
   */
  public static byte[] decodeEntry(int projectId, int entryId) {
    if (BuiltInProjects.projectIds[0] == projectId) {
      return ByteReorder.reorderBytes(firstTable[entryId]);
    } else if (BuiltInProjects.projectIds[1] == projectId) {
      return ByteReorder.reorderBytes(secondTable[entryId]);
    } else return null;
  }

}
