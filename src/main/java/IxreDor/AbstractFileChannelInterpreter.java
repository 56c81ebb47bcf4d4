package IxreDor;

/**
 * Acts on the request files dropped (e.g. by FTP) into the file-channel directory.
 */
public abstract class AbstractFileChannelInterpreter {

  /**
   * @param directory the file-channel directory
   * @param fileNames names of the files found in it; files the interpreter does not know stay
   */
  public abstract void interpret(String directory, String[] fileNames) throws InterruptedException;
}
