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
		
		// The name must include its extension; serialize appends .xml itself. The file is closed
		// whether or not it can be read.
		try (FileInputStream destAct = new  FileInputStream (Environment.getExternalStorageDirectory() + "/aiBlocks/" + name)) {
		      d = p.read(deskTop.class,destAct);
			}catch(Exception e){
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
		//ファイル指定    
		File file = new File(Environment.getExternalStorageDirectory() + "/aiBlocks", title+".xml");            
		// The aiBlocks folder must already exist; FileOutputStream does not create it.
		try (FileOutputStream dest = new FileOutputStream(file)) {
		    p.write(desk, dest);
		    // flush then sync forces the written bytes to storage before the stream is closed.
		    dest.flush();
		    FileDescriptor fd = dest.getFD();
		    fd.sync();
		    return true;

		}catch (Exception e){
			return false;
		}
	}
}
