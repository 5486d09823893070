package com.solrefen.prixtel;

public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive Google Cloud Messaging message
     */
    public static final String C2D_MESSAGE = "com.solrefen.prixtel.permission.C2D_MESSAGE";
  }
}
