package com.game.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

	/**
	 * Writes an object to a file by serialization, creating the file's folder if needed.
	 */
	public static void saveSerialObjectToFile(Object object, String path) throws IOException{
		File file = new File(path);
		file.getParentFile().mkdirs();
		try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))){
			out.writeObject(object);
		}
	}

	/**
	 * Reads back an object written by saveSerialObjectToFile; null when there is no such file or
	 * it can't be read.
	 */
	public static Object readSerialObjectFromFile(String path){
		File file = new File(path);
		if(!file.exists())
			return null;
		try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))){
			return in.readObject();
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a file from the app's private files; null when there is none.
	 */
	public static String readFile(String fileName, Context context){
		try(FileInputStream in = context.openFileInput(fileName)){
			return new String(in.readAllBytes(), "utf-8");
		}catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes a file to the app's private files, replacing what it held.
	 */
	public static void writeFile(String fileName, String content, Context context){
		try(FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)){
			out.write(content.getBytes("utf-8"));
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
