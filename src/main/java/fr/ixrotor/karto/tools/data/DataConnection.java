/*
 * Serves a URLConnection for data-URL strings, decoding the text after the comma into bytes for
 * the caller to read. Payloads marked ";base64" are base64-decoded; other payloads are
 * percent-decoded. No network access takes place, and the whole URL is decoded again on each
 * getInputStream call.
 */
package fr.ixrotor.karto.tools.data;

import fr.ixrotor.karto.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import javax.xml.bind.DatatypeConverter;

public class DataConnection extends URLConnection {
	
	static Log mLog = new Log("DataConnection");
	
    public DataConnection(URL u)  {
        super(u);
        mLog.trace(Log.DEBUG,"DataConnection","init pkg");
    }


    public void connect() throws IOException {
        // Only sets the flag; getInputStream works without connect having been called.
        connected = true;
        mLog.trace(Log.DEBUG,"connect","connect=true");
    }


    public InputStream getInputStream() throws IOException {

        String _cs = url.toString();
        mLog.trace(Log.DEBUG,"getInputStream","url=" + url);
        
        // without the base64 marker the payload after the first comma is percent-encoded
        int _comma = _cs.indexOf(',');
        if (_comma >= 0 && !_cs.substring(0, _comma).endsWith(";base64")) {
            // URLDecoder would turn "+" into a space, so it is escaped first to keep it as a
            // literal plus, e.g. "a+b" stays "a+b".
            String _data = _cs.substring(_comma + 1).replace("+", "%2B");
            // ISO-8859-1 on both sides maps each decoded %XX to exactly one byte, e.g. "%FF" gives
            // the byte 0xFF.
            return new ByteArrayInputStream(URLDecoder.decode(_data, "ISO-8859-1").getBytes("ISO-8859-1"));
        }
        
        // remove the parameter = first part
        _cs = _cs.replaceFirst("^.*;base64,","");
        
        // The greedy regex above strips everything up to the last ";base64,", e.g.
        // "data:text/plain;base64,SGk=" leaves "SGk=".
        byte[] bytes = DatatypeConverter.parseBase64Binary(_cs); 

        return new ByteArrayInputStream(bytes);
    }

}
