/*
 * Wraps an HTTP entity so that its content is read through gzip decompression.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipDecompressingEntity extends HttpEntityWrapper {
	public GzipDecompressingEntity(final HttpEntity entity) {
		super(entity);
	}

  @Override
  public final InputStream getContent() throws IOException {
      return new GZIPInputStream(wrappedEntity.getContent());
  }

  @Override
  public final long getContentLength() {
      // Returns -1, meaning unknown, because the decompressed size differs from the wrapped
      // entity's length.
      return -1;
  }
}
