/*
 * Sends one request to the configured server by HTTP POST and turns the answer into a Response.
 * send takes request.body as the body, or otherwise joins the command lines. For a signed request
 * it appends the access id and a signature from signer, then writes the body in 512-byte pieces
 * and reads the answer into a growing buffer. Progress goes from 0 to 100 through each
 * ProgressListener, and byte totals, each plus 100, go to every TrafficCounter. The public
 * cancelled flag is polled between steps; when set, send returns null, and it is reset at the
 * start and end of each call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import ru.cylavik.j2me.Application;

public final class ConnectionHolder
{
    /**
     * Counters that get the byte totals after a send; addTracker appends them in order.
     */
    private Vector trackers = new Vector();

    /**
     * Must hold only ProgressListener objects, since notifyProgress casts each element to that
     * type.
     */
    public Vector listeners = new Vector();
    /**
     * Needed for signed requests: send throws before any network step if it is null then.
     */
    public Signer signer = null;
    public HttpConnection connection = null;
    /**
     * Set from another thread to abort send; it is only checked between steps, so an open, write
     * or read already under way finishes first.
     */
    public boolean cancelled = false;

    /**
     * The connection of the send in progress; the outer finally closes it and sets it back to
     * null.
     */
    private HttpConnection activeConnection = null;

    public final void addTracker( TrafficCounter counter )
    {
        // Inserting at size() appends at the end.
        trackers.insertElementAt(counter, trackers.size());
    }

    /**
     * Adds value to the incoming total of every registered counter; outgoing totals go through
     * countOutgoing the same way.
     */
    private void countIncoming( int value )
    {
        Enumeration trackers_enum = trackers.elements();
        while( trackers_enum.hasMoreElements() )
        {
            TrafficCounter counter = (TrafficCounter)trackers_enum.nextElement();
            counter.incoming += value;
        }
    }

    private void countOutgoing( int value )
    {
        Enumeration trackers_enum = trackers.elements();
        while( trackers_enum.hasMoreElements() )
        {
            TrafficCounter counter = (TrafficCounter)trackers_enum.nextElement();
            counter.outgoing += value;
        }
    }

    private void notifyProgress( int percents )
    {
        Enumeration listeners_enum = listeners.elements();
        while( listeners_enum.hasMoreElements() )
        {
            ProgressListener listener = (ProgressListener)listeners_enum.nextElement();
            listener.setProgress( percents );
        }
    }

    /**
     * Returns null when cancelled; throws when the body can't be built, the signer is missing, the
     * status is not 200, or a verified answer has no valid signature.
     */
    public final Response send( Request request )
        throws Exception
    {
        // Cleared on entry, so a cancel set before this call does not stop it.
        cancelled = false;

        try
        {
            StringBuffer body = new StringBuffer();
            if( request.body != null )
                body.append( request.body );
            else
            {
                try
                {
                    Enumeration lines_enum = request.getCommandLines().elements();
                    while( lines_enum.hasMoreElements() )
                    {
                        String line = (String)lines_enum.nextElement();
                        // Lines are joined by '\n' with no trailing newline; an empty list leaves
                        // the body empty.
                        if( body.length() == 0 )
                            body.append( line );
                        else
                            body.append( "\n" ).append( line );
                    }
                }
                catch( Exception ex )
                {
                    throw new Exception( "Ошибка формирования тела запроса:\n" + ex.getMessage() );
                }
            }

            byte[] bodyBytes;
            if( request.signed )
            {
                // Signed request: the body is followed by a line with its signature
                body.append( "\n" ).append( Application.getSettings().getAccessId() );

                // The signature covers the encoded body, access id line included, but not the
                // signature line itself.
                byte[] bodyBytes1 = CyrillicCodec.encode( body.toString() );

                if( signer == null )
                    throw new Exception( "Не установлена криптографическая система!" );

                String signature = "\n" + signer.sign(bodyBytes1);
                // The signature line is encoded with the platform default charset, while the body
                // goes through CyrillicCodec.
                byte[] signatureBytes = signature.getBytes();

                bodyBytes = new byte[bodyBytes1.length + signatureBytes.length];
                System.arraycopy( bodyBytes1, 0, bodyBytes, 0, bodyBytes1.length );
                System.arraycopy( signatureBytes, 0, bodyBytes, bodyBytes1.length, signatureBytes.length );
            }
                else
            {
                bodyBytes = CyrillicCodec.encode(body.toString());
            }
            // Marked sent before any network step, so the mark stays even if a later step is
            // cancelled or fails.
            request.markSent();
            Log.debug("Request:\n" + FormatUtils.escapeXml(new String(bodyBytes)));
            notifyProgress(0);

            String host = Application.getSettings().getServerHost();
            int port = Application.getSettings().getServerPort();
            // Each early return still runs the outer finally, which closes any connection already
            // opened.
            if( cancelled )
                return null;
            // The app version is sent as the v query parameter.
            activeConnection = (HttpConnection)Connector.open("http://"+host+":"+port+"/?v="+Application.getAppVersion());
            notifyProgress(20);
            activeConnection.setRequestMethod(HttpConnection.POST);
            if( cancelled )
                return null;
            Log.info("Sending data ...");
            activeConnection.setRequestProperty("Content-Length", Integer.toString(bodyBytes.length));

            OutputStream out = activeConnection.openOutputStream();
            byte[] in = null;
            int offset = 0;

            try
            {
                if( cancelled )
                    return null;
                // For a 1200-byte body, pieces of 512, 512 and 176 bytes are written at i=0, 512
                // and 1024, and progress goes 28, 37, then 20+20*1536/1200=45. An empty body
                // writes nothing.
                for( int i=0; i<bodyBytes.length; i+=512 )
                {
                    int subResultLen = 512;
                    if( i+subResultLen >= bodyBytes.length )
                        subResultLen = bodyBytes.length - i;
                    out.write( bodyBytes, i, subResultLen );
                    notifyProgress( 20 + ( 20 * (i+512) ) / bodyBytes.length );
                    if( cancelled )
                        return null;
                }
                out.flush();
                notifyProgress(40);
                // Counted only after the whole body is written, so a cancelled send adds nothing
                // here.
                countOutgoing( 100 + bodyBytes.length );
                Thread.sleep( 500 );
                Log.info("Reading answer ...");
                if( cancelled )
                    return null;
                int responseCode;
                // The empty branch lets status 200 go on; any other code throws with that code.
                if ((responseCode = activeConnection.getResponseCode()) == HttpConnection.HTTP_OK)
                {
                }
                else
                {
                    throw new Exception("Сервер вернул ошибку HTTP: " + responseCode);
                }

                // getLength gives -1 when the server sends no length; the buffer then starts at
                // 512 bytes and no progress is reported while reading.
                int expectedLength = (int)activeConnection.getLength();

                Log.info("Content-length: " + expectedLength );
                InputStream inputStream = activeConnection.openInputStream();
                DataInputStream dataInput = new DataInputStream(inputStream);
                int len = 0;

                try
                {
                    in = new byte[ expectedLength > 0  ? expectedLength : 512 ];

                    do
                    {
                        // Grows the buffer so 512 free bytes follow offset; with expectedLength
                        // 1000 and 600 bytes read, it becomes 1112 bytes.
                        if( in.length < offset + 512 )
                        {
                            byte[] newIn = new byte[offset+512];
                            System.arraycopy( in, 0, newIn, 0, in.length );
                            in = newIn;
                        }
                        // read returns -1 at end of stream, which ends the loop; a read of 0 bytes
                        // just loops again.
                        if( (len = dataInput.read(in, offset, 512)) > 0 )
                        {
                            offset += len;
                            if( expectedLength != -1 )
                                notifyProgress( 40 + (offset * 60 / expectedLength) );
                        }

                        if( cancelled )
                            return null;
                    }
                    while( len != -1 );

                    // The dump is built only when the log level is 1 or lower; new String(in)
                    // spans the whole buffer, including unfilled bytes past offset.
                    if( Log.getLevel() <= 1 ) 
                        Log.debug("Readed answer " + offset + " bytes: " + FormatUtils.escapeXml(new String(in)));

                }
                    finally
                {
                    if( inputStream != null )
                        inputStream.close();

                    // The data stream is closed as well as the raw stream it wraps.
                    dataInput.close();
                }

                notifyProgress(100);
            }
                finally
            {
                if( out != null )
                    out.close();
            }
            // Incoming bytes are counted only for a full read, as offset plus 100.
            countIncoming( 100 + offset );
            Response response = new Response();
            ByteArrayOutputStream chunk = null;
            ByteArrayOutputStream signatureOutput = null;

            // Answer lines become chunks; after an empty line the next line is the signature
            for( int i=0; i<offset; ++i )
            {
                // For "a\nb\n\nSIG" with verified set: a and b become chunks at their newlines,
                // the third '\n' finds no chunk open and starts signatureOutput, and SIG is
                // collected up to the next '\n' or the end. Without verified, empty lines are
                // skipped and later lines still become chunks.
                if( in[i] == '\n' )
                {
                    // Once a signature has started, its closing newline ends parsing and any bytes
                    // after it are ignored.
                    if( signatureOutput != null )
                        break;
                    else if( chunk != null )
                    {
                        response.addChunk( chunk.toByteArray() );
                        chunk = null;
                    }
                    else if( request.verified )
                        signatureOutput = new ByteArrayOutputStream( 512 );
                }
                else if( in[i] == '\r' )
                {
                }
                else if( signatureOutput != null )
                    signatureOutput.write( in[i] );
                else 
                {
                    if( chunk == null )
                        chunk = new ByteArrayOutputStream(); 
                    chunk.write( in[i] );
                }
            }
            // A last line with no newline is kept as a chunk unless a signature was started.
            if( chunk != null && chunk.size() > 0 && signatureOutput == null ) 
                response.addChunk( chunk.toByteArray() );
            if( signatureOutput != null )
                response.signature = signatureOutput.toByteArray();
            if( request.verified )
            {
                // A verified request needs a non-empty signature line in the answer.
                if( response.signature == null || response.signature.length == 0 )
                    throw new Exception("Подпись отсутствует в ответе!");
                try
                {
                    // Verification runs on response.joinChunks() with the collected signature; a
                    // failure stores its message on the request and is thrown again as a plain
                    // Exception.
                    signer.verify( response.joinChunks(), response.signature );
                }
                    catch( Exception ex )
                {
                    request.setErrorMessage(ex.getMessage());
                    throw new Exception(ex.getMessage());
                }
            }
            return response;
        }
            finally
        {
            // Runs on every exit, whether by return, cancellation or exception, so the connection
            // is closed and cancelled is cleared for the next call.
            if( activeConnection != null )
            {
                activeConnection.close();
                activeConnection = null;
            }
            cancelled = false;
        }
    }
}
