package com.galmelor.pointer.edu.builtin;

import bytes.ByteReorder;

public class EncodedTables {

  //Encoded entries of project "yundola" (id==1), decoded with ByteReorder
  private final static byte[][] firstTable = {
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[]{122, 29, -5, 118, 62, 47, 123, -57, -24, 21, 70, -106, -19, 35, 114, 2, 48, -114, -82, -18, -10, -11, 103, -18, -71, 56, 104, 0, 89, 71, 11, -50}
  };

  //Encoded entries of project "barziya" (id==2), decoded with ByteReorder
  private final static byte[][] secondTable = {
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[]{25, 90, 16, -63, 118, -123, -36, -22, -27, -66, 42, -73, 42, -91, -100, 95, 102, -67, 98, -31, 59, 68, -29, -1, 20, 115, 69, -85, 70, -122, -92, -77}
  };

  /**
   * entryId must be 0 to 16, since each table holds 17 entries. Any other project id returns null.
   * Each call decodes the stored bytes again.
   */
  public static byte[] decodeEntry(int projectId, int entryId) {
    if (BuiltInProjects.projectIds[0] == projectId) {
      return ByteReorder.reorderBytes(firstTable[entryId]);
    } else if (BuiltInProjects.projectIds[1] == projectId) {
      return ByteReorder.reorderBytes(secondTable[entryId]);
    } else return null;
  }

}
