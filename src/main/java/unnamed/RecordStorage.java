/*
 * Keeps strings and images in MIDP record stores, each record holding a UTF key, an int length and
 * then that many payload bytes. Theme, config and plain strings use an empty key and overwrite, so
 * their store holds one record. Images share the gim_images store, keyed by id and appended. The
 * public save and load methods wrap the static writeRecord, readRecord and deleteRecord and turn
 * failures into false or null, and the getInstance singleton carries no state of its own.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {
   private static RecordStorage instance;

   public static RecordStorage getInstance() {
      if (instance == null) {
         instance = new RecordStorage();
      }

      return instance;
   }

   private RecordStorage() {
   }

   public final boolean saveTheme(String data) {
      boolean result;
      try {
         result = writeRecord("gim_theme", "", data.getBytes("UTF-8"), true);
      } catch (Exception e) {
         result = false;
      }

      return result;
   }

   /**
    * Encodes with the platform default charset rather than UTF-8, and loadString decodes the same
    * way, so strings saved here must be read back with loadString.
    */
   public final boolean saveString(String data, String storeName) {
      try {
         return writeRecord(storeName, "", data.getBytes(), true);
      } catch (Exception e) {
         return false;
      }
   }

   public final String loadString(String storeName) {
      String result;
      try {
         byte[] data;
         if ((data = readRecord(storeName, "")) == null) {
            result = null;
            return result;
         }

         result = new String(data);
      } catch (Exception e) {
         result = null;
      }

      return result;
   }

   /**
    * With overwrite off, saving an id again appends a second record; loadImage returns the first
    * match the enumeration yields, and deleteImage removes every match.
    */
   public final void saveImage(byte[] imageData, String id) {
      try {
         writeRecord("gim_images", id, imageData, false);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final String loadConfig() {
      String result = null;

      try {
         byte[] data = readRecord("gim_config", "");
         // A missing config leaves data null, the String constructor then throws, and the catch
         // turns that into a null result.
         result = new String(data, "UTF-8");
      } catch (Exception e) {
      }

      return result;
   }

   public final void deleteImage(String id) {
      try {
         deleteRecord("gim_images", id);
      } catch (Exception e) {
      }

   }

   public final boolean saveConfig(String data) {
      boolean result;
      try {
         result = writeRecord("gim_config", "", data.getBytes("UTF-8"), true);
      } catch (Exception e) {
         result = false;
      }

      return result;
   }

   /**
    * Opening with create set means that reading a store that doesn't exist creates it empty and
    * returns null. The scan stops at the first record whose key matches; no match, a zero-length
    * payload or any exception all give null.
    */
   public static byte[] readRecord(String record_name, String key) {
      RecordStore rs = null;
      ByteArrayOutputStream result_stream = new ByteArrayOutputStream();
      boolean key_exist = false;

      try {
         rs = RecordStore.openRecordStore(record_name, true);
         RecordEnumeration re = rs.enumerateRecords(null, null, true);
         int size = re.numRecords();

         for(int i = 0; i < size; ++i) {
            int record_id = re.nextRecordId();
            byte[] data = rs.getRecord(record_id);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            if (dis.readUTF().equals(key)) {
               int len = dis.readInt();
               byte[] buf = new byte[len];
               dis.read(buf);
               result_stream.write(buf);
               key_exist = true;
               dis.close();
               bis.close();
               // an empty entry counts as missing
               if (len == 0) {
                  return null;
               }
               break;
            }
         }
      } catch (Exception e) {
      } finally {
         try {
            if (rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception e) {
         }

      }

      if (key_exist) {
         return result_stream.toByteArray();
      }

      return null;
   }

   /**
    * Unlike readRecord, this keeps scanning after a match, so every record with the key is
    * deleted; it returns true if at least one was.
    */
   public static boolean deleteRecord(String record_name, String key) {
      RecordStore rs = null;
      boolean key_exist = false;

      try {
         rs = RecordStore.openRecordStore(record_name, true);
         RecordEnumeration re = rs.enumerateRecords(null, null, true);
         int recordNum = re.numRecords();

         for(int i = 0; i < recordNum; ++i) {
            int record_id = re.nextRecordId();
            byte[] data = rs.getRecord(record_id);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            if (dis.readUTF().equals(key)) {
               rs.deleteRecord(record_id);
               key_exist = true;
            }
         }
      } catch (Exception e) {
      } finally {
         try {
            if (rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception e) {
         }

      }

      return key_exist;
   }

   /**
    * Example: key "" and a 3-byte payload give a 9-byte record: 2 bytes of writeUTF length, a
    * 4-byte length of 3, then the 3 payload bytes.
    */
   private static boolean writeRecord(String record_name, String key, byte[] data, boolean overwrite) {
      RecordStore rs = null;

      try {
         if (overwrite) {
            try {
               // A store that doesn't exist yet is the normal first-save case; other delete
               // failures are printed and the new record is still added to the surviving store.
               RecordStore.deleteRecordStore(record_name);
            } catch (RecordStoreNotFoundException e) {
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         rs = RecordStore.openRecordStore(record_name, true);
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bos);
         dos.writeUTF(key);
         dos.writeInt(data.length);
         dos.write(data, 0, data.length);
         dos.flush();
         dos.close();
         data = bos.toByteArray();
         rs.addRecord(data, 0, data.length);
      } catch (Exception e) {
         return false;
      } finally {
         try {
            if (rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception e) {
         }

      }

      return true;
   }

   public final Image loadImage(String id) {
      Image image = null;
      byte[] data;
      // An empty payload never reaches createImage, so a null result means the image is missing,
      // empty or undecodable.
      if ((data = readRecord("gim_images", id)) != null && data.length != 0) {
         try {
            image = Image.createImage(data, 0, data.length);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return image;
   }
}
