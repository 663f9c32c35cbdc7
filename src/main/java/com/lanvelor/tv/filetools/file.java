/*
 * Reads and writes text files in the app's private storage through the static context from
 * MyApplication, so both methods work only after the application's onCreate has run. readTxtFile
 * returns the file as one string, and writeResultToFile replaces a file with one string per line.
 */
package com.lanvelor.tv.filetools;

import android.content.Context;
import android.util.Log;

import com.lanvelor.tv.activity.MyApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class file
{
	public static String readTxtFile(String resName)
	{
		StringBuilder sb = new StringBuilder();
		// 读取数据
		FileInputStream fin = null;
		BufferedReader buffreader = null;
		try
		{
			// Opens the file by name in the app's private files directory.
			fin = MyApplication.getContextObject().openFileInput(resName);
			buffreader = new BufferedReader(new InputStreamReader(fin));
			String readstring;
			while ((readstring = buffreader.readLine()) != null)
			{
				// Line breaks are dropped, so a file holding "a" and "b" on two lines returns
				// "ab".
				sb.append(readstring);
			}
			buffreader.close();
			fin.close();
		}
		catch (IOException e)
		{
			Log.e("file1", String.format("file1,%s", e));
			e.printStackTrace();
		}
		// After an IOException, including a missing file, this returns whatever was read so far,
		// often an empty string.
		return sb.toString();
	}

	public static void writeResultToFile(String filePath, ArrayList<String> res)
	{
		FileOutputStream fos = null;
		BufferedWriter writer = null;
		try
		{
			// MODE_PRIVATE truncates any existing file, so earlier contents are replaced, not
			// appended to.
			fos = MyApplication.getContextObject().openFileOutput(filePath, Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(fos));
			for (int i = 0; i < res.size(); i++)
			{
				writer.write(res.get(i));
				writer.newLine();// 换行
				// Flushing after every line pushes each entry to the file as soon as it is
				// written.
				writer.flush();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			System.out.println("写文件FileNotFound错误：" + e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.out.println("写文件异常:" + e.getMessage());
		}
		finally
		{
			try
			{
				// the streams stay null when the file could not be opened
				if (writer != null)
				{
					writer.close();
				}
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
