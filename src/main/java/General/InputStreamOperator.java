package General;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that transforms the bytes of another stream: subclasses read from in.
 * Closing it closes the source stream.
 */
public abstract class InputStreamOperator extends InputStream {
  protected InputStream in;

  public void setInputStream(InputStream input) {
    in = input;
  }

  public void close() throws IOException {
    if (in != null)
      in.close();
  }
}
