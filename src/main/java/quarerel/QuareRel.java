/*
 * Converts a text file to an encoded file and back by flipping every bit of each byte, with the
 * direction chosen by a command-line flag. main checks the argument count, that the file is
 * readable and its extension, then passes the file to the encode or decode handler. Each handler
 * reads all bytes, inverts them with invertBytes, overwrites the last byte with a fixed marker,
 * prints hex and text dumps, and writes the result next to the working directory under the input's
 * name up to its first dot. Because inversion undoes itself, decoding restores every byte except
 * the last, which it sets to '.'.
 */
package quarerel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class QuareRel {

    public static void main(String[] args) {
        // The flag must come first and the path second; any other count prints usage and stops.
        if (args.length != 2) {
            System.out.println("Invalid argument count");
            printHelp();
            return;
        }
        
        Path filePath = Paths.get(args[1]);
        String fileName = filePath.toFile().getName();
        // A missing file also fails canRead, so it is reported here before the flag is looked at.
        if (!filePath.toFile().canRead()) {
            System.out.println("Cannot read file: " + filePath.toAbsolutePath());
            return;
        }
        
        switch (args[0]) {
            case "-d":
                // The extension check looks only at the second dot-separated piece of the file name,
                // so "a.ble.x" passes and "a.b.ble" fails; names with no dot are rejected.
                if (fileName.split("\\.").length < 2 || !fileName.split("\\.")[1].equals("ble")) {
                    System.out.println("Invalid file found, no BLE");
                    return;
                }
                handleDecodeFile(filePath.toFile());
                break;
            case "-e":
                // Same piece-of-name check as for decoding, but on "txt".
                if (fileName.split("\\.").length < 2 || !fileName.split("\\.")[1].equals("txt")) {
                    System.out.println("Invalid file found, no TXT");
                    return;
                }
                handleEncodeFile(filePath.toFile());
                break;
            // Flags are matched exactly, so "-E" or "--e" land here.
            default:
                System.out.println("Unknown option: "+ args[0]);
                printHelp();
                return;
        }

    }
    
    private static void handleDecodeFile(File f) {
        byte decodedBytes[] = null;
        try (FileInputStream fis = new FileInputStream(f)) {
            // open bytes
            int filesize = fis.available();
            // The array is sized from available() and filled one read() at a time, so only that
            // many bytes are ever processed.
            byte[] bytedata = new byte[filesize];
            // read data into byte[]
            for (int i = 0; i < filesize; i++) {
                bytedata[i] = (byte) fis.read();
            }
            // DECODING
            decodedBytes = invertBytes(bytedata);
            // add missing footer dot; an empty file has no last byte
            if (decodedBytes.length > 0) {
                // The last byte is replaced whatever it decoded to: an encoded file ending in F5
                // would invert to 0A, but is written out as 2E.
                decodedBytes[decodedBytes.length-1] = (byte) '.';
            }
            
            // debug
            {
                System.out.println("Original File:");
                for (int i = 0; i < bytedata.length; i++) {
                    // For a Byte, %02X prints the unsigned value, so an inverted byte such as -47
                    // shows as D1 rather than a negative number.
                    System.out.print(String.format("%02X", bytedata[i]));
                }
                System.out.println("");
                System.out.println("Decoded File:");
                for (int i = 0; i < bytedata.length; i++) {
                    System.out.print(String.format("%02X", decodedBytes[i]));
                }
                System.out.println("");
                System.out.println("As Text:");
                for (int i = 0; i < bytedata.length; i++) {
                    System.out.print(String.format("%c", (char)decodedBytes[i]));
                }
                System.out.println("");
            }
        } catch (IOException ex) {
            System.out.println("Failed to read file");
            ex.printStackTrace();
        }
        
        // writing into TXT
        String fname = f.getName();
        // Paths.get on a bare name resolves against the working directory, not the input's folder;
        // "notes.ble" becomes "notes.txt" there.
        String filenameDecoded = fname.split("\\.")[0]+".txt";
        Path filePath = Paths.get(filenameDecoded);
        File tf = filePath.toFile();
        // decodedBytes stays null only when reading threw, so no output file is written in that
        // case.
        if(decodedBytes == null) {
            System.out.println("Decoding failed, no bytes");
            return;
        }
        // Opening the stream creates the target or truncates an existing one, so earlier output of
        // the same name is replaced.
        try (FileOutputStream fos = new FileOutputStream(tf)) {
            if(!tf.exists()) {
                tf.createNewFile();
            }
            
            fos.write(decodedBytes);
            fos.flush();
        } catch (IOException ex) {
            System.out.println("Failed to read file");
            ex.printStackTrace();
            return;
        }
          
        System.out.println("Saved decoded File to: "+filenameDecoded);
    }
    
    
    private static void handleEncodeFile(File f) {
        byte encodedBytes[] = null;
        try (FileInputStream fis = new FileInputStream(f)) {
            // open bytes
            int filesize = fis.available();
            byte[] bytedata = new byte[filesize];
            // read data into byte[]
            for (int i = 0; i < filesize; i++) {
                bytedata[i] = (byte) fis.read();
            }
            // Encoding
            encodedBytes = invertBytes(bytedata);
            // add footer byte; an empty file has no last byte
            if (encodedBytes.length > 0) {
                // Example: "hi." is 68 69 2E, inverts to 97 96 D1, and is stored as 97 96 F5.
                encodedBytes[encodedBytes.length-1] = (byte) 0xF5;
            }
            
            // logging
            {
                System.out.println("Original File:");
                for (int i = 0; i < bytedata.length; i++) {
                    System.out.print(String.format("%02X", bytedata[i]));
                }
                System.out.println("");
                System.out.println("As Text:");
                for (int i = 0; i < bytedata.length; i++) {
                    System.out.print(String.format("%c", (char)bytedata[i]));
                }
                System.out.println("");
                System.out.println("Encoded File:");
                for (int i = 0; i < bytedata.length; i++) {
                    System.out.print(String.format("%02X", encodedBytes[i]));
                }
                System.out.println("");
            }
        } catch (IOException ex) {
            System.out.println("Failed to read file");
            ex.printStackTrace();
        }
        
        // writing into BLE
        String fname = f.getName();
        // The output name keeps only the piece before the first dot: "notes.txt" becomes
        // "notes.ble" in the working directory.
        String filenameEncoded = fname.split("\\.")[0]+".ble";
        Path filePath = Paths.get(filenameEncoded);
        File tf = filePath.toFile();
        if(encodedBytes == null) {
            System.out.println("Encoding failed, no bytes");
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(tf)) {
            if(!tf.exists()) {
                tf.createNewFile();
            }
            
            fos.write(encodedBytes);
            fos.flush();
        } catch (IOException ex) {
            System.out.println("Failed to read file");
            ex.printStackTrace();
            return;
        }
          
        System.out.println("Saved decoded File to: "+filenameEncoded);
    }
    
    /**
     * Builds a new array of the same length holding the bitwise NOT of each byte, leaving the
     * input untouched; 0x41 ('A') becomes 0xBE, and applying it twice gives back the original
     * bytes.
     */
    private static byte[] invertBytes(byte[] bytes) {
        byte invertedBytes[] = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            invertedBytes[i] = (byte) ~bytes[i];
        }
        return invertedBytes;
    }
    
    private static void printHelp() {
        System.out.println("Usage: quareRel [-e,-d] FILE");
        System.out.println("-e encode, generate encoded BLE file from TXT file");
        System.out.println("-d decode, generate TXT file from encoded BLE");
    }

}
