package org.selnelix.aiBlocks;

import android.os.Environment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class XmlManager {
	aiBlocksView aiView;
	
	deskTop d;
	String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	Format format = new Format(XML_DECLARATION);
	Serializer p = new Persister (format);
	
	public deskTop deserialize(deskTop desk, String name){
		d = desk;
		FileInputStream destAct = null;
		
		try {
		      // The name must include its extension; serialize appends .xml itself.
		      destAct = new  FileInputStream (Environment.getExternalStorageDirectory() + "/aiBlocks/" + name);
		      d = p.read(deskTop.class,destAct);
		      destAct.close();            
			    

			}catch(Exception e){
				// A file that can't be read is still closed.
				try { if (destAct != null) destAct.close(); } catch (Exception e2) {}
			}
		// The view is attached before Load runs.
		d.aiView = aiView;
		d.Load();
		return d;
	}
	
	public deskTop returnD(){
		return d;
	}

	/**
	 * Returns whether the whole file was written; a failed write is closed and reported as false.
	 */
	public boolean serialize(deskTop desk, String title){		
		FileOutputStream dest = null;
		try {
			
		    //ファイル指定    
		    File file = new File(Environment.getExternalStorageDirectory() + "/aiBlocks", title+".xml");            
		    // The aiBlocks folder must already exist; FileOutputStream does not create it.
		    dest = new FileOutputStream(file);
		    
		    p.write(desk, dest);
		    // flush then sync forces the written bytes to storage before the stream is closed.
		    dest.flush();
		    FileDescriptor fd = dest.getFD();
		    fd.sync();
		    dest.close();            
		    return true;

		}catch (Exception e){
			try { if (dest != null) dest.close(); } catch (Exception e2) {}
			return false;
		}
	}
}
