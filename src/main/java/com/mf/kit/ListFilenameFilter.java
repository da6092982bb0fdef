/*
 * File filter that accepts every directory and any file whose text after the last dot equals dat
 * ignoring case, dat being the extension with its leading dot, such as ".vcf".
 */
package com.mf.kit;

import java.io.File;
import java.io.FilenameFilter;

public class ListFilenameFilter implements FilenameFilter{
	
	public String dat ;         

	public String getDat() {
		return dat;
	}


	public void setDat(String dat) {
		this.dat = dat;
	}


	public  ListFilenameFilter(String dat)
	{
		 
		setDat(dat);
	}


	public boolean accept(File dir, String fileName) {
		try{
			File f=new File(dir.getPath()+"/"+fileName);
			if (f.isDirectory()){
				return true;
			}
			// "a.b.VCF" splits into a, b and VCF, and ".vcf" matches a dat of ".vcf"; a name with
			// no dot yields one part and is rejected.
			String arrName[]=fileName.split("\\.");
			if(arrName!=null&&arrName.length>1)
			{
				System.out.println("accept:"+dir.getPath()+"/"+fileName+" arrName:"+arrName[1]+" "+this.getDat());
				if(("."+arrName[arrName.length-1].toLowerCase()).equalsIgnoreCase(this.getDat()))
					return true;
			}
		}catch(Exception err){
			err.printStackTrace();
		}
		return false;

	}

}
