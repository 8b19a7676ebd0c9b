/*
 * Reads HTTP header lines from a buffered source into OkHttp Headers and stops at the first blank
 * line. All lines read by one reader share a single character budget.
 */
package http.headers;

import okhttp3.Headers;

import okio.BufferedSource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class HeaderReader {

   public static final Companion Companion = new Companion(null);
   /**
    * 262144 = 256 × 1024 characters shared by every line one reader reads.
    */
   private static final long HEADER_LIMIT = 262144L;
   // Remaining number of characters that header lines may still use
   private long headerLimit;
   private final BufferedSource source;


   public HeaderReader(BufferedSource source) {
      Intrinsics.checkNotNullParameter(source, "source");

      this.source = source;
      this.headerLimit = HEADER_LIMIT;
   }


   public final Headers readHeaders() throws IOException {
      Headers.Builder builder = new Headers.Builder();

      while (true) {
         String line = readLine();
         // A non-blank line without a colon makes Headers.Builder.add throw.
         if (line.length() == 0) {
            return builder.build();
         }
         builder.add(line);
      }
   }


   public final String readLine() throws IOException {
      // Throws when no line ending comes within the remaining budget; only the line's characters
      // are subtracted, so a 100-character line leaves 262044 from a fresh reader.
      String line = this.source.readUtf8LineStrict(this.headerLimit);
      this.headerLimit -= line.length();
      return line;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
