package PeltaTo;

import IxreDor.Const;

/**
 * Class for project constants
 */
public class SAOXConstants {
  /**
   * Project name
   */
  public static final String PROJECT_NAME = Const.PROJECT_DIGISONDE.getName();
  /**
   * Application name
   */
  public static final String APPLICATION_NAME = "PeltaTo";
  public static final String APPLICATION_SHORT_NAME = "SAO-X";
  /**
   * Printed in the start-up message and appended to the SeriesImage title line.
   */
  public static final String APPLICATION_VERSION = "3.5.2b7";
  public static final String APPLICATION_COPYRIGHT = "Copyright (c) ExampleLab 1998-2013";
  public static final String APPLICATION_FULL_NAME = "Read/Display Digisonde data. Edit/Write SAO files";

}
