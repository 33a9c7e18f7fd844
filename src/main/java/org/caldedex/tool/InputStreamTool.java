/*
 * Reads input streams into byte arrays, strings or arrays of lines, turns several kinds of source
 * object into an input stream, and restores objects from serialized bytes. The byte and file
 * readers all go through getBytes, which grows a ByteBuffer as chunks arrive. The text readers
 * wrap the stream in an InputStreamReader with an optional charset and take their options from a
 * parameter map read through MapTool. Each reader closes the stream it was given only when asked,
 * by a boolean argument or the close entry; the file readers always ask, since they open the
 * stream themselves. BUFFER_SIZE is a mutable static shared by every getBytes call.
 */
package org.caldedex.tool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

import org.caldedex.tool.collection.MapTool;

/**
 * IO流处理的工具类.处理将IO转换为String,byte[].<br>
 * 也可以转换特殊的对象.Java中可用的是序列化对象可以转换成输入流<br>
 * 可以将特殊对象转换成对应的字符串返回<br>
 */
public class InputStreamTool {
    /**
     * 读取流时默认缓存大小.
     */
    public static int BUFFER_SIZE = 1024;

    /**
     * 将输入流转换成byte[]
     * 
     * @param is
     *            输入流
     * @param close
     *            是否在输入流读取完毕之后进行关闭资源
     * @return 返回byte[]
     * @throws IOException
     *             IO异常
     */
    public static byte[] getBytes(InputStream is, boolean close) throws IOException {
        // A null stream yields null rather than an empty array, and nothing is closed.
        if (is == null) {
            return null;
        }
        int readLength = 0;
        // readBuffer is the chunk taken by each read; bb holds everything read so far and starts
        // with the same capacity.
        byte[] readBuffer = new byte[BUFFER_SIZE];
        ByteBuffer bb = ByteBuffer.allocate(BUFFER_SIZE);
        try {
            while ((readLength = is.read(readBuffer)) != -1) {
                int position = bb.position();
                // When the next chunk would pass the limit, the contents are copied into an array
                // of exactly position plus readLength bytes. Wrapping resets the position to zero,
                // so the old position is put back before the put. For example, with 1000 bytes
                // held in a 1024-byte buffer and a 100-byte chunk, the new array has 1100 bytes
                // and the put ends at position 1100.
                if ((position + readLength) > bb.limit()) {
                    bb = ByteBuffer.wrap(Arrays.copyOf(bb.array(), bb.position() + readLength));
                    bb.position(position);
                }
                bb.put(readBuffer, 0, readLength);
            }
            // position equals the total bytes read, so the result is trimmed to that length; an
            // empty stream gives a zero-length array.
            byte[] resultBuffer = new byte[bb.position()];
            bb.position(0);
            bb.get(resultBuffer);
            return resultBuffer;
        } finally {
            // Runs even when read throws, so a requested close is not skipped on error.
            if (close) {
                is.close();
            }
        }
    }

    /**
     * 将输入流转换成byte[]
     * 
     * @param is
     *            输入流
     * @return 返回byte[]
     * @throws IOException
     *             IO异常
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        // Leaves the stream open for the caller.
        return getBytes(is, false);
    }

    /**
     * 通过给定的文件名,获取文件所对应的byte[]
     * 
     * @param fileName
     *            文件名
     * @return 文件内容对应的byte[]
     * @throws IOException
     *             IO异常
     */
    public static byte[] getFileBytes(String fileName) throws IOException {
        // The stream is opened here, so it is closed after reading.
        return getBytes(new FileInputStream(fileName), true);
    }

    /**
     * 通过给定的文件,获取文件所对应的byte[]
     * 
     * @param file
     *            文件
     * @return 文件内容对应的byte[]
     * @throws IOException
     *             IO异常
     */
    public static byte[] getFileBytes(File file) throws IOException {
        return getBytes(new FileInputStream(file), true);
    }

    /**
     * 将输入流转换成String.
     * 
     * @param is
     *            输入流
     * @param parameters
     *            动态参数. <li>buffer_size : 指定缓存大小.[默认值-256.类型-int]</li>
     *            <li>maxlength:最大读取长度.[默认值-Integer.MAX_VALUE.
     *            类型-int]</li>
     *            <li>charset:使用的编码格式. 如果为null,那么直接使用new
     *            InputStreamReader(is)</li>
     *            <li>end_row:判断是否终止行,根据此值截取字符串,[类型-String]</li>
     *            <li>close: 是否在输入流读取完毕之后进行关闭资源, [类型-Boolean]</li>
     * @return 将输入流转换字符串返回.
     * @throws IOException
     *             IO异常
     */
    public static String getString(InputStream is, Map<String, Object> parameters) throws IOException {
        if (is == null) {
            return null;
        }
        // Options come from the map: chunks of 256 chars by default, no length cap unless
        // maxlength is given, and the platform default charset when charset is absent.
        int buffer_size = MapTool.getInt(parameters, "buffer_size", 256);
        // 根据获取的指定是否为空判断是否需要判断是否分行.
        // 有些字符串在流中过长,这里可以根据指定最大允许读取长度进行截取.
        String endFlag = MapTool.getString(parameters, "end_row");
        // Only a non-empty end_row switches on the cut at a marker.
        boolean flag = endFlag.length() != 0;
        int maxLength = MapTool.getInt(parameters, "maxlength", Integer.MAX_VALUE);
        // 获取指定的编码格式.可以有效避免乱码问题
        Charset charset = MapTool.getCharset(parameters, "charset");
        boolean autoClose = MapTool.getBoolean(parameters, "close");
        InputStreamReader isr = null;
        if (charset != null) {
            isr = new InputStreamReader(is, charset);
        } else {
            isr = new InputStreamReader(is);
        }
        StringBuilder sb = new StringBuilder();
        try {
            char[] c = new char[buffer_size];
            int length;
            while ((length = isr.read(c)) != -1) {
                sb.append(c, 0, length);
                if (flag) {
                    // The marker is searched in all the text gathered so far, not only the last
                    // chunk, so a marker split across two reads is still found. The text is cut
                    // just before it and reading stops.
                    int index = sb.indexOf(endFlag);
                    if (index != -1) {
                        sb.setLength(index);
                        break;
                    }
                }
                // The cap is checked after each chunk, so up to buffer_size characters past
                // maxLength may be read from the stream before the text is cut to exactly
                // maxLength.
                if (sb.length() >= maxLength) {
                    sb.setLength(maxLength);
                    break;
                }
            }
        } finally {
            if (autoClose) {
                is.close();
            }
        }
        return sb.toString();
    }

    /**
     * 将字符输入流转换成字符串数组,具体的意义为每行的字符串.注意这里如果流类型指定不正确或者根本不是字符输入流,那么将报错<br>
     * 
     * @param is
     *            读取的输入流
     * @param parameters
     *            动态参数. <li>end_row: 根据停止走自动截取字符串. 如果此参数为空<br>
     *            那么将直接使用在遇到末尾的时候直接返回.[类型:String]</li> <li>maxlength:最大读取长度, 防止字符串中出现很长无用的行,<br>
     *            从而耗费内存空间.[默认值为MAX_VALUE
     *            .类型:int]</li> <li>charset:指定使用的编码格式.如果没有指定,那么直接使用new
     *            InputStreamReader(is)</li>
     *            <li>column_count:规定字符串中需要将根据此规定,将字符串中的/r/n以及/n分割出更加细化的字符串<br>
     *            如果此参数值设置0或负数,那么将不对/r/n以及/n在进一步分割.[默认值
     *            为0.类型:int]</li> <li>buffer_size:结果数组的初始大小及每次扩容的大小,最小为50.[默认值为128.类型:int]</li>
     *            <li>close: 是否在输入流读取完毕之后进行关闭资源,
     *            [类型-Boolean]</li>
     * @see InputStreamReader
     * @return 返回进一步分割获得的字符串
     * @throws IOException
     *             IO异常
     */
    public static String[] getStrings(InputStream is, Map<String, Object> parameters) throws IOException {
        if (is == null) {
            return null;
        }
        // 字符输入流
        InputStreamReader isb = null;
        BufferedReader br = null;
        // 根据获取的指定是否为空判断是否需要判断是否分行.
        // 有些字符串在流中过长,这里可以根据指定最大允许读取长度进行截取.
        String endFlag = MapTool.getString(parameters, "end_row");
        boolean flag = endFlag.length() != 0;
        int columnCount = MapTool.getInt(parameters, "column_count", 0);
        int maxLength = MapTool.getInt(parameters, "maxlength", Integer.MAX_VALUE);
        // 获取指定的编码格式.可以有效避免乱码问题
        Charset charset = MapTool.getCharset(parameters, "charset");
        boolean autoClose = MapTool.getBoolean(parameters, "close");
        // 当前字符串读入个数
        int contentSize = 0;
        // The initial array size is also the growth step and is raised to at least 50.
        int bufferSize = MapTool.getInt(parameters, "buffer_size", 128);
        if (bufferSize <= 50) {
            bufferSize = 50;
        }
        String[] result = new String[bufferSize];
        String[] row = null;
        String strLine = null;
        int index = 0;
        try {
            // 判断流的编码格式.
            if (charset == null) {
                isb = new InputStreamReader(is);
            } else {
                isb = new InputStreamReader(is, charset);
            }
            br = new BufferedReader(isb);
            int endFlagIndex = -1;
            boolean bEndFlag = false;
            while ((strLine = br.readLine()) != null) {
                // contentSize sums line lengths without their terminators, which readLine strips.
                contentSize += strLine.length();
                // 如果超过最大允许长度,截掉超出的部分并停止读取
                if (contentSize >= maxLength) {
                    // The excess over maxLength is removed from the end of this line, and this
                    // line becomes the last. For example, with maxLength 10 and two lines of 6
                    // characters, contentSize reaches 12 and the second line keeps its first 4
                    // characters. When the total hits maxLength exactly, the line stays whole but
                    // reading still stops.
                    strLine = strLine.substring(0, (strLine.length() - (contentSize - maxLength)));
                    bEndFlag = true;
                }
                if (flag) {
                    // 根据停止标志,进行判断,如果此行中含有停止符,那么停止读取流,并截取字段.
                    endFlagIndex = strLine.indexOf(endFlag);
                    if (endFlagIndex != -1) {
                        strLine = strLine.substring(0, endFlagIndex);
                        bEndFlag = true;
                    }
                }
                // Each line goes to StringAnalyzeTool.split with column_count, and every piece it
                // returns becomes its own entry.
                row = StringAnalyzeTool.split(strLine, columnCount);
                for (String str : row) {
                    result[index] = str;
                    index++;
                    // The array grows as soon as it is full, so the next store always has a free
                    // slot; each growth adds bufferSize entries.
                    if (index >= result.length) {
                        result = Arrays.copyOf(result, (result.length + bufferSize));
                    }
                }
                // The stop is checked only after the trimmed line's pieces are stored, so the
                // final line is kept.
                if (bEndFlag) {
                    break;
                }
            }
        } finally {
            if (autoClose) {
                // Closing runs from the outermost wrapper inward: BufferedReader, then the reader,
                // then the raw stream.
                if (br != null) {
                    br.close();
                }
                if (isb != null) {
                    isb.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        }
        // Trims the unused tail so the length equals the count of stored pieces.
        return Arrays.copyOf(result, index);
    }

    /**
     * 将输入进去的对象转换成输入流
     * 
     * @param target
     *            输入的对象
     * @return 输入进去的对象的输入流
     */
    public static InputStream getInputStream(Object target) {
        if (target == null) {
            return null;
        }
        // 根据数据的源的类型不同创建不同的输入流
        InputStream is = null;
        // Branch order matters: byte arrays and strings are also Serializable, so they must match
        // first or they would be written as serialized objects. An InputStream is returned as is,
        // and a String is encoded with the platform default charset.
        if (target instanceof byte[]) {
            is = new ByteArrayInputStream((byte[]) target);
        } else if (target instanceof InputStream) {
            is = (InputStream) target;
        } else if (target instanceof String) {
            is = new ByteArrayInputStream(((String) target).getBytes());
        } else if (target instanceof File) {
            File file = (File) target;
            // When FileTool.setupRead returns false for the file, null is returned without opening
            // it.
            if (!FileTool.setupRead(file)) {
                return null;
            }
            // FileInputStream
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // Opening failures are only printed, so the method returns null instead of
                // throwing; the URL and serialization branches do the same.
                e.printStackTrace();
            }
        } else if (target instanceof URL) {
            try {
                is = (((URL) target)).openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 序列化对象
        else if (target instanceof Serializable) {
            // 通过字节数组流写出对象,返回可读取该对象的输入流
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Any other Serializable target is written into memory and handed back as an
            // ObjectInputStream over those bytes. Its header is already consumed, so the reader
            // gets the object back with readObject.
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(bos);
                oos.writeObject(target);
                // The ObjectOutputStream is closed before toByteArray so its buffered data is
                // flushed into bos.
                oos.close();
                is = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Targets of any other type fall through with is still null.
        return is;
    }

    /**
     * 将字节数组中的数据进行反序列化,还原成对象.<br>
     * 传入的字节数组必须是对象序列化过的byte[]
     * 
     * @param <T>
     *            指定转换类型
     * @param bytes
     *            字节数组
     * @return 序列化的T对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T unserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // 序列化流
        ByteArrayInputStream baos = new ByteArrayInputStream(bytes);
        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(baos);
            // 将流转换成对象
            return (T) is.readObject();
        } catch (Exception e) {
            // Any failure, including a corrupt stream or a missing class, is printed and ends in a
            // null return.
            e.printStackTrace();
        } finally {
            // 关闭流
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将ByteBuffer作为缓存cache.
     * 
     * 
     * @param is
     *            是读取的IO流
     * @param bb
     *            使用的ByteBuffer作为cache
     * @return 返回读取的长度
     */
    public static int read(InputStream is, ByteBuffer bb) throws IOException {
        int length = 0;
        int value = 0;
        // Because of the short-circuit, a byte is taken from the stream only while the buffer has
        // room, so no byte is lost when it fills. Bytes go in one at a time from the buffer's
        // current position. The return value counts only the bytes stored in this call; 0 means
        // end of stream or a full buffer.
        while (bb.hasRemaining() && (value = is.read()) != -1) {
            if (length >= bb.limit()) {
                return length;
            }
            bb.put((byte) value);
            length++;
        }
        return length;
    }

}
