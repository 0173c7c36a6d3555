/*
 * Worker thread that fetches map tiles over a raw HTTP/1.1 keep-alive socket using HttpCore
 * message classes. run prepares a Looper and a TileQueueHandler. The handler gets message 1 when
 * work is queued (at start and from onIdle) and message 3 thirty seconds after each new
 * connection. sendRequest opens or reuses the connection and writes a GET, flushOutput pushes
 * buffered requests out, and readResponse parses one response and returns its body, or null unless
 * the status is 200. closeSocket resets the socket, buffers, writer and parser together.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solviren.android.maps.ThreadBasedTileDownloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.io.ChunkedInputStream;
import org.apache.http.impl.io.ContentLengthInputStream;
import org.apache.http.impl.io.HttpRequestWriter;
import org.apache.http.impl.io.HttpResponseParser;
import org.apache.http.impl.io.SocketInputBuffer;
import org.apache.http.impl.io.SocketOutputBuffer;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicLineFormatter;
import org.apache.http.message.BasicLineParser;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class TileDownloadThread extends TileWorkerThread {
   int port;
   final ThreadBasedTileDownloader tileDownloader;
   String host = "";
   Socket socket;
   SocketInputBuffer inputBuffer;
   SocketOutputBuffer outputBuffer;
   /**
    * Starts at 5000ms and is replaced by a response's Keep-Alive timeout, converted to
    * milliseconds and capped at 5000.
    */
   int timeoutMillis = 5000;
   Handler handler;
   HttpRequestWriter requestWriter = null;
   HttpResponseParser responseParser = null;
   /**
    * Blocked in shutdown and cleared after the looper exits in run.
    */
   BlockableQueue<Tile> sentQueue = new BlockableQueue<>(new LinkedList<>());
   private Looper looper;
   /**
    * Reused for every response body and reset at the start of each parse.
    */
   private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
   HttpParams params = new BasicHttpParams();

   public TileDownloadThread(ThreadBasedTileDownloader downloader) {
      super(downloader, (byte)0);
      this.tileDownloader = downloader;
      this.params = new BasicHttpParams();
      // The HTTP/1.1 version and fixed user agent travel through params into the buffers, writer
      // and parser built in sendRequest.
      HttpProtocolParams.setVersion(this.params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setUserAgent(this.params, "mqandroid/1.1");
   }

   /**
    * Requests written by sendRequest stay in the output buffer until this flush; the call does
    * nothing before a connection exists.
    */
   static void flushOutput(TileDownloadThread thread) throws IOException {
      if(thread.outputBuffer != null) {
         thread.outputBuffer.flush();
      }
   }

   // Opens (or reuses) a keep-alive connection to the tile's host and writes a GET request for it.
   static void sendRequest(TileDownloadThread thread, Tile tile) throws URISyntaxException, IOException, HttpException {
      URI uri = new URI(tile.getUrl());
      String host = uri.getHost();
      int port = uri.getPort();
      // A URL with no explicit port reports -1, which is mapped to 80.
      if(port == -1) {
         port = 80;
      }

      // A different host or port drops the old connection first, so the thread holds at most one
      // socket. The first call closes nothing because the socket is still null.
      if(!host.equals(thread.host) || port != thread.port) {
         thread.closeSocket();
      }

      if(thread.socket == null) {
         thread.host = host;
         thread.port = port;
         thread.socket = new Socket(host, port);
         // Message 3 is scheduled 30 seconds after each new connection is opened.
         if(thread.handler != null) {
            thread.handler.sendEmptyMessageDelayed(3, 30000L);
         }

         thread.socket.setSoLinger(false, 0);
         // With SO_LINGER off, close returns at once. A read that blocks longer than 5000ms throws
         // SocketTimeoutException.
         thread.socket.setSoTimeout(5000);
         thread.inputBuffer = new SocketInputBuffer(thread.socket, 1500, thread.params);
         thread.outputBuffer = new SocketOutputBuffer(thread.socket, 1500, thread.params);
         thread.requestWriter = new HttpRequestWriter(thread.outputBuffer, new BasicLineFormatter(), thread.params);
         thread.responseParser = new HttpResponseParser(thread.inputBuffer, new BasicLineParser(), new DefaultHttpResponseFactory(), thread.params);
      }

      // The path and any query string of the tile URL go on the request line.
      BasicHttpRequest request = new BasicHttpRequest("GET", uri.getRawQuery() == null ? uri.getPath() : uri.getPath() + "?" + uri.getRawQuery());
      String requestHost = uri.getHost();
      // The port is added only when the URL names one. For example, port 8080 gives "host:8080",
      // while a URL without a port sends the bare host even though it connects to 80.
      request.addHeader("Host", uri.getPort() > 0 ? requestHost + ":" + uri.getPort() : requestHost);
      // Asks the server to keep the connection open so the next tile's request can reuse this
      // socket.
      request.addHeader("Connection", "keep-alive");
      thread.requestWriter.write(request);
   }

   /**
    * The parser argument is only parsed for the status line and headers; the body is always read
    * from this thread's inputBuffer.
    */
   static byte[] readResponse(TileDownloadThread thread, HttpResponseParser parser) throws IOException, HttpException {
      return thread.parseResponse(parser);
   }

   private byte[] parseResponse(HttpResponseParser parser) throws IOException, HttpException {
      HttpMessage message = parser.parse();
      HttpResponse response = (HttpResponse) message;
      BasicHttpEntity entity = new BasicHttpEntity();
      Header header;
      if((header = message.getFirstHeader("Content-Encoding")) != null) {
         entity.setContentEncoding(header);
      }

      if((header = message.getFirstHeader("Content-Type")) != null) {
         entity.setContentType(header);
      }

      // A Content-Length body is read as a stream bounded to that many bytes. Long.parseLong
      // throws NumberFormatException on a non-numeric value, and that is not caught here.
      if((header = message.getFirstHeader("Content-Length")) != null) {
         long contentLength = Long.parseLong(header.getValue());
         entity.setContentLength(contentLength);
         entity.setContent(new ContentLengthInputStream(this.inputBuffer, contentLength));
      }

      // This check comes second, so a chunked Transfer-Encoding replaces any Content-Length
      // stream. With neither header, the entity has no content.
      if((header = message.getFirstHeader("Transfer-Encoding")) != null && header.getValue().indexOf("chunked") >= 0) {
         entity.setChunked(true);
         entity.setContent(new ChunkedInputStream(this.inputBuffer));
      }

      HeaderElementIterator iterator = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
      while(iterator.hasNext()) {
         HeaderElement element = iterator.nextElement();
         String name = element.getName();
         String value;
         // Only a "timeout" element is used. Example: timeout=3 gives 3000ms, timeout=15 gives
         // 15000 and is capped to 5000, and a non-numeric value leaves the previous timeout.
         if((value = element.getValue()) != null && name.equalsIgnoreCase("timeout")) {
            try {
               this.timeoutMillis = Integer.parseInt(value) * 1000;
               if(this.timeoutMillis > 5000) {
                  this.timeoutMillis = 5000;
               }
            } catch (NumberFormatException e) {
               // keep the current timeout
            }
         }
      }

      response.setEntity(entity);
      this.buffer.reset();
      byte[] body;
      // Bodies of non-200 responses are still read through, which consumes them so the next
      // response on the kept-alive socket parses from its start. They are then discarded and null
      // is returned.
      if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
         entity.writeTo(this.buffer);
         this.buffer.flush();
         // Closing a ByteArrayOutputStream has no effect, so the buffer stays usable after the
         // next reset.
         this.buffer.close();
         body = this.buffer.toByteArray();
      } else {
         entity.writeTo(this.buffer);
         body = null;
      }

      return body;
   }

   /**
    * Every connection field is cleared even if close fails, so the next sendRequest opens a fresh
    * socket. Close errors are logged, not thrown.
    */
   public final void closeSocket() {
      if(this.socket != null) {
         try {
            this.socket.close();
         } catch (IOException e) {
            Log.e("mq.maps.downloader", "Error closing socket", e);
         }
      }

      this.socket = null;
      this.inputBuffer = null;
      this.outputBuffer = null;
      this.requestWriter = null;
      this.responseParser = null;
   }

   @Override
   public final void shutdown() {
      // Sets the stopped flag, blocks both queues and clears the pending one. Removing messages 1
      // to 3 and nulling the handler stops onIdle and sendRequest from posting. Quitting the
      // looper ends Looper.loop in run, which then clears sentQueue and closes the socket.
      this.stopped = true;
      this.queue.block();
      this.queue.clear();
      this.sentQueue.block();
      if(this.handler != null) {
         this.handler.removeMessages(1);
         this.handler.removeMessages(2);
         this.handler.removeMessages(3);
         this.handler = null;
      }

      if(this.looper != null) {
         this.looper.quit();
      }

   }

   @Override
   public final void onIdle() {
      // Message 1 is sent only between run creating the handler and shutdown nulling it.
      if(this.handler != null) {
         this.handler.sendEmptyMessage(1);
      }

   }

   @Override
   public final void run() {
      try {
         // The Looper must be prepared on this thread before the handler is created, so the
         // handler processes its messages here.
         Looper.prepare();
         this.looper = Looper.myLooper();
         this.handler = new TileQueueHandler(this);
         // Work queued before the thread started is picked up at once instead of waiting for
         // onIdle.
         if(this.queue.size() > 0) {
            this.handler.sendEmptyMessage(1);
         }

         // Blocks until the looper quits. An exception is logged, and the cleanup below runs on
         // either path.
         Looper.loop();
      } catch (Exception e) {
         Log.e("mq.maps.downloader", "Looper.loop exited ", e);
      }

      this.sentQueue.clear();
      this.closeSocket();
   }
}
