package com.galmelor.pointer.edu.builtin;

import bytes.ByteReorder;

public class EncodedTables {

  //Encoded entries of project "yundola" (id==1), decoded with ByteReorder
  private final static byte[][] firstTable = {
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32]
  };

  //Encoded entries of project "barziya" (id==2), decoded with ByteReorder
  private final static byte[][] secondTable = {
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32], new byte[32],
          new byte[32], new byte[32], new byte[32], new byte[32], new byte[32]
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
