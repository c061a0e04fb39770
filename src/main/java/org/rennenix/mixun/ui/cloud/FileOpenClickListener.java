/*
 * Opens a downloaded cloud file in another app. The clicked view's tag supplies the FileRecord,
 * whose filePath becomes a file URI. The MIME type is looked up from the path's extension before
 * an ACTION_VIEW intent is started.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.util.Logger;

/**
    * 查看文件的事件监听
    */
   class FileOpenClickListener implements View.OnClickListener {
       final CloudFileAdapter adapter;

       FileOpenClickListener(CloudFileAdapter adapter) {
           this.adapter = adapter;
       }

       @Override
       public void onClick(View v) {
           // The view's tag must hold a FileRecord, set when the row was bound.
           FileRecord attach = (FileRecord) v.getTag();
           Intent intent = new Intent();
           intent.setAction(android.content.Intent.ACTION_VIEW);
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           File aimFile = new File(attach.filePath);
           Uri uri = Uri.fromFile(aimFile);
           // Example: a path ending in report.pdf yields extension "pdf", which MimeTypeMap maps
           // to a type; an unknown extension yields null.
           String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
           String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
           Logger.info(CloudFileAdapter.TAG, "mimetype = " + type);
           if (type == null) {
               type = "*/*";
           }
           intent.setDataAndType(uri, type);
           // startActivity throws ActivityNotFoundException when no app handles the intent; the
           // catch turns any exception into a short toast.
           try {
               adapter.context2.startActivity(intent);
           } catch (Exception e) {
               Toast.makeText(adapter.context2, "请安装合适的软件打开此文件", Toast.LENGTH_SHORT).show();
           }
       }
   }
