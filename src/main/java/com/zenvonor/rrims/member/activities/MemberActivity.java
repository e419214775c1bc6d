/*
 * Shows the stored member's profile as an eight-row list with a round face image and a barcode
 * view, and lets the user edit fields and replace the face picture. A field edit goes out to
 * EditMemberInfoActivity or to a sex choice dialog. updateMemberInfoHttp then posts the whole
 * member as JSON with the one changed field swapped in, and on success it saves the member and
 * rebuilds the list. A new face picture comes from the gallery or the camera and is cropped to a
 * 256-pixel square JPEG. It is then uploaded and shown through mHandler, both here and in
 * mainActivity's fragment. The static editMemberInfoRequestId must be set before an update is
 * sent, and mCroppedFilename must be set before a crop result arrives.
 */
package com.zenvonor.rrims.member.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvonor.rrims.member.R;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.Member;
import com.zenvonor.rrims.member.net.response.base.BaseResponse;
import com.zenvonor.rrims.member.utils.Constants;
import com.zenvonor.rrims.member.utils.DialogUtil;
import com.zenvonor.rrims.member.utils.ImageHelper;
import com.zenvonor.rrims.member.utils.JSONHelper;
import com.zenvonor.rrims.member.utils.Tools;
import com.zenvonor.rrims.member.utils.Urls;
import com.zenvonor.rrims.member.widgets.CircleImageView;
import com.zenvonor.rrims.member.widgets.CustomDialog;
import com.zenvonor.rrims.member.widgets.adapter.MemberAdapter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberActivity extends BaseActivity {
    /**
     * These request codes tell apart the four results handled in onActivityResult.
     */
    public static final int CAMERA_REQUEST_CODE = 1;
    private static final int EDIT_REQUEST_CODE = 3;
    private static final int REQUEST_CODE_OPEN_GALLERY = 100;
    private static final int REQUEST_CODE_PIC_CROP = 200;

    /**
     * Set to the current instance in onCreate; the back button finishes the activity through this
     * reference.
     */
    public static MemberActivity memberActivity;
    @ViewInject(R.id.ListView_memberInfo) ListView ListView_memberInfo;

    private Member member;
    protected static String editMemberInfoTitleText;
    /**
     * Static, so the row being edited is shared; editOtherItem and confirmSexClickListener set it,
     * and updateMemberInfoHttp reads it to pick which request key takes the new value.
     */
    protected static int editMemberInfoRequestId;
    /**
     * Built fresh by initData before each update: eleven key/value pairs whose first eight follow
     * the display row order, so a row index also indexes its request key.
     */
    protected static String[][] editMemberInfoRequest;
    /**
     * Display rows as {label, value}, rebuilt by initRowsText; editOtherItem reads the value
     * column as the editor's starting text.
     */
    protected String[][] memberInfoString;
    /**
     * Edit specs per row as {name, max length, filter}; the max length is kept as text and parsed
     * to int in editOtherItem.
     */
    protected String[][] memberInfoStringTitle;

    protected MemberAdapter memberInfoAdapter;
    protected List<HashMap<String, Object>> mArrayList;
    protected HashMap<String, Object> mHashMap;

    @ViewInject(R.id.ibtnLeft_topBar) ImageButton ibtnLeft_topBar;
    @ViewInject(R.id.tvTitle_topBar) TextView tvTitle_topBar;
    @ViewInject(R.id.faceImage_memberinfo) CircleImageView faceImage_memberinfo;
    @ViewInject(R.id.barcode_memberinfo) TextView barcode_memberinfo;
    @ViewInject(R.id.iv_head_memberinfo) ImageView iv_head_memberinfo;
    private Dialog dialog;
    private ProgressDialog loadingDialog;
    /**
     * Becomes true once the loading dialog's background and text colour have been applied, so
     * UploadFaceImage styles it only on its first show.
     */
    private boolean hasSetDialogStyle = false;
    private int mWidth;
    private int mHeight;
    /**
     * Absolute path of the crop output file, set just before each crop starts and read when the
     * crop result arrives and in mHandler.
     */
    private String mCroppedFilename;
    /**
     * Member parsed from the JSON of the pending update; it replaces the stored member only after
     * the server accepts that update.
     */
    Member tempMember = null;

    // ----------改变照片用------
    private String[] items = new String[] { "选择本地图片", "拍照" };
    /**
     * The order of these labels fixes the positions handled in onItemClickListener: 0 opens the
     * gallery, 1 the camera.
     */
    private List<String> arritems = Arrays.asList(items);
    private DialogInterface.OnClickListener negativeButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            dialog.dismiss();
            switch (position) {
            case 0:// 选择图片
                Intent OpenAlbumIntent = new Intent();
                OpenAlbumIntent.setType("image/*");
                OpenAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(OpenAlbumIntent, REQUEST_CODE_OPEN_GALLERY);
                break;
            case 1:// 拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is told to write to DCIM/rrims.jpg only when a card is present; the
                // CAMERA_REQUEST_CODE branch reads that same file and also requires a card.
                if (Tools.hasSdcard()) {
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file, imageFileName)));
                }
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                break;
            default:
                break;
            }
        }
    };
    /**
     * One name serves the camera output in DCIM and the crop output in the app's files directory,
     * so each new picture overwrites the last at the same paths.
     */
    private String imageFileName = "rrims.jpg";
    /**
     * Set false when an upload starts and true only after the server accepts it; mHandler shows
     * the cropped file only while it is true.
     */
    boolean isUploadSuccess = false;

    /**
     * Created on the activity's thread, so handleMessage runs there and may touch views. The
     * BitmapUtils cache is cleared first because the cropped file always has the same path, and a
     * cached bitmap for that path would still show the old face.
     */
    final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            BitmapUtils bitmapUtils = new BitmapUtils(MemberActivity.this);
            File file = new File(mCroppedFilename);
            if (file.exists() && isUploadSuccess) {
                bitmapUtils.clearCache();
                bitmapUtils.display(faceImage_memberinfo, mCroppedFilename);
                faceImage_memberinfo.postInvalidate();

                // The same file is shown in the face view held by mainActivity's myFragment, so
                // both screens match.
                bitmapUtils.display(mainActivity.myFragment.faceImageView_my, mCroppedFilename);
                mainActivity.myFragment.faceImageView_my.postInvalidate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memberinfo);
        ViewUtils.inject(this);

        // The member must be loaded before initViews, whose face image and barcode click use it.
        member = getMember();
        memberActivity = this;
        initViews();
        refresh();
        // Only builds the progress dialog; UploadFaceImage shows it later.
        initDialog();
    }

    private void initViews() {
        ibtnLeft_topBar.setImageResource(R.drawable.selector_btn_back);
        ibtnLeft_topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberActivity.finish();
            }
        });
        // The face comes from ImageHelper for the stored member; tapping it opens the gallery or
        // camera chooser.
        ImageHelper.getFaceImageView(this, member, faceImage_memberinfo);
        faceImage_memberinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faceImage_memberInfo_click();
            }
        });

        barcode_memberinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The barcode is taken from the member field at the moment of the tap.
                Barcode_memberInfo_click(member.getBarCode());
            }
        });

    }

    public void faceImage_memberInfo_click() {
        showDialog();
    }

    /**
     * Each call builds a fresh list and a new adapter from the stored member, so the same path
     * serves the first display and every saved edit.
     */
    protected void refresh() {
        getData();
        memberInfoAdapter = new MemberAdapter(this, mArrayList, new String[] { "title", "content" }, new int[] {
                R.id.tvTitle_memberInfo, R.id.tvContent_memberInfo });
        ListView_memberInfo.setDivider(null);
        ListView_memberInfo.setAdapter(memberInfoAdapter);
        memberInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Each row becomes a HashMap whose "title" and "content" keys match the from-keys that refresh
     * passes to MemberAdapter.
     */
    protected void getData() {
        initRowsText();
        mArrayList = new ArrayList<HashMap<String, Object>>();
        for (String[] item : memberInfoString) {
            mHashMap = new HashMap<String, Object>();
            mHashMap.put("title", item[0]);
            mHashMap.put("content", item[1]);
            mArrayList.add(mHashMap);
        }
    }

    public void initRowsText() {
        // Each of the 8 display rows holds a label and a value. Each of the 8 edit specs holds a
        // name, a maximum length and an input filter. Both arrays are indexed by the same row id.
        // This array is replaced in full by the assignments below. Its only use is to fix the size
        // at 8 rows.
        memberInfoString = new String[8][2];

        memberInfoStringTitle = new String[8][3];

        // Reloads the stored member so the rows show what the last saved update wrote.
        member = getMember();
        memberInfoString[0] = new String[] { "姓        名", member.getName()};
        // Any sex value other than Constants.SEX_MALE is shown as female.
        memberInfoString[1] = new String[] { "性        别", member.getSex().equals(Constants.SEX_MALE) ? "男" : "女" };
        memberInfoString[2] = new String[] { "联系方式", member.getTel() };
        memberInfoString[3] = new String[] { "邮        箱", member.getEmail() };
        memberInfoString[4] = new String[] { "会员卡号", member.getMemberCard()};
        memberInfoString[5] = new String[] { "门  栋  号", member.getHouseNum() };
        memberInfoString[6] = new String[] { "住        址", member.getAddress() };
        memberInfoString[7] = new String[] { "服  务  站", member.getCompanyName() };

        /**
         * 0--编辑名称
         *
         * 1--最大长度
         *
         * 2--输入限制
         *
         * */
        memberInfoStringTitle[0] = new String[] { "姓名", "20", "" };
        memberInfoStringTitle[1] = new String[] { "性别", "1", "" };
        // Only the phone and email rows carry a filter name; the other rows pass an empty filter
        // to the editor.
        memberInfoStringTitle[2] = new String[] { "联系方式", "11", "phone" };
        memberInfoStringTitle[3] = new String[] { "邮箱", "30", "email" };
        memberInfoStringTitle[4] = new String[] { "会员卡号", "20", "" };
        memberInfoStringTitle[5] = new String[] { "门栋号", "50", "" };
        memberInfoStringTitle[6] = new String[] { "住址", "100", "" };
        memberInfoStringTitle[7] = new String[] { "服务站", "100", "" };
    }

    /**
     * Rebuilt from the member field on each update, so unchanged fields carry the values held when
     * the update is sent. memberId, barCode and image sit at indices 8 to 10, beyond the eight row
     * indices, so they keep the stored values.
     */
    private void initData() {
        editMemberInfoRequest = new String[][] { { "name", member.getName() }, { "sex", member.getSex() },
                { "tel", member.getTel() }, { "email", member.getEmail() }, { "memberCard", member.getMemberCard() },
                { "houseNum", member.getHouseNum() }, { "address", member.getAddress() },
                { "companyName", member.getCompanyName() }, { "memberId", member.getMemberId() },
                { "barCode", member.getBarCode() }, { "image", member.getImage() } };
    }

    /**
     * Sends every field, with only the one at editMemberInfoRequestId replaced by edit. Example:
     * with id 3 the map's "email" key gets edit while "name", "tel" and the rest keep the stored
     * values. The map is turned into JSON once, posted as dataJson and also parsed into
     * tempMember.
     */
    protected void updateMemberInfoHttp(String edit) {
        initData();
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < editMemberInfoRequest.length; i++) {
            if (editMemberInfoRequestId == i) {
                map.put(editMemberInfoRequest[editMemberInfoRequestId][0], edit);
            } else {
                map.put(editMemberInfoRequest[i][0], editMemberInfoRequest[i][1]);
            }
        }
        String dataJson = JSONHelper.gson.toJson(map);
        tempMember = JSONHelper.gson.fromJson(dataJson, Member.class);
        final String url = Urls.getURL_editMemberInfo();
        RequestParams params = new RequestParams();
        params.addBodyParameter("dataJson", dataJson);
        // The request carries sessionId in its cookie header.
        params.addHeader("cookie", sessionId);
        // With no network only a toast is shown, and nothing is sent or saved.
        if (!Tools.checkNetwork(this)) {
            toast.showToast(getString(R.string.error_network_connect_fail));
        } else {
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    BaseResponse res = convertResponse(objectResponseInfo, BaseResponse.class);
                    // An empty message counts as success; any other message is shown as the error,
                    // and the stored member stays unchanged.
                    if (res.getMsg().equals("")) {
                        toast.showToast("更新成功");
                        // Only here does tempMember replace the stored member, so the refresh
                        // below, which reloads it, shows the new values.
                        saveMember(JSONHelper.gson.toJson(tempMember));
                        mArrayList.clear();
                        mainActivity.myFragment.memberName_my.setText(tempMember.getName());
                        // After a sex change on a member with no image, both face views are
                        // redrawn from tempMember, which holds the new sex.
                        if (editMemberInfoRequestId == 1 && tempMember.getImage() == null) {
                            ImageHelper.getFaceImageView(MemberActivity.this, tempMember, faceImage_memberinfo);
                            ImageHelper.getFaceImageView(MemberActivity.this, tempMember,
                                    mainActivity.myFragment.faceImageView_my);
                        }
                        refresh();
                    } else {
                        toast.showToast(res.getMsg());
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    toast.showToast("更新失败");
                }
            });
        }
    }

    /**
     * A new chooser is built each time; the dialog field keeps it so the item listener can dismiss
     * it.
     */
    private void showDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        dialog = builder.setItems(arritems, onItemClickListener).setNegativeButton("取消", negativeButtonClickListener)
                .create();
        dialog.show();
    }

    private void initDialog() {
        // 创建ProgressDialog对象
        loadingDialog = new ProgressDialog(this, R.style.Theme_DeviceDefault_Dialog_NoTitle);
        // Back and outside touches cannot close the upload dialog; only the upload callbacks
        // dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // 设置ProgressDialog提示信息
        loadingDialog.setMessage("正在上传图片");
    }

    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result ends handling for every request code, which is why the camera branch
        // does not check RESULT_OK itself.
        if (resultCode == RESULT_CANCELED)// resultCode:Activity.RESULT_CANCELED
            // 操作取消
            return;
        switch (requestCode) {
        // The picked image is first copied to a file and then cropped into the app's external
        // files directory.
        case REQUEST_CODE_OPEN_GALLERY:
            if (resultCode == RESULT_OK) {
                // The crop output goes to rrims.jpg in the app's external files directory, and its
                // path is kept for the crop result.
                File f = new File(getExternalFilesDir(null), imageFileName);
                mCroppedFilename = f.getAbsolutePath();
                try {
                    // getImageUri may copy the picked image to a file first; if that copy throws,
                    // the stack trace is printed and no crop starts.
                    Intent intent = createCropIntent(getImageUri(data.getData()), Uri.fromFile(f));
                    startActivityForResult(intent, REQUEST_CODE_PIC_CROP);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            break;
        case CAMERA_REQUEST_CODE: {
            if (Tools.hasSdcard()) {
                File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File cameraFile = new File(cameraDir, imageFileName);
                File f = new File(getExternalFilesDir(null), imageFileName);
                mCroppedFilename = f.getAbsolutePath();
                // The photo the camera wrote to DCIM/rrims.jpg is cropped into the app's own
                // rrims.jpg.
                Intent cropIntent = createCropIntent(Uri.fromFile(cameraFile), Uri.fromFile(f));
                startActivityForResult(cropIntent, REQUEST_CODE_PIC_CROP);
            } else {
                toast.showToast("未找到存储卡，无法存储照片");
            }

            break;
        }
        case REQUEST_CODE_PIC_CROP:
            // Only a crop the user confirmed starts an upload. The server file name is memberId plus
            // the current epoch milliseconds plus ".jpg", which differs on every upload.
            if (resultCode == RESULT_OK) {
                UploadFaceImage(Urls.getURL_uploadImage(), member.getMemberId() + new Date().getTime() + ".jpg",
                        new File(mCroppedFilename));
            }
            break;
        case EDIT_REQUEST_CODE:
            if (resultCode == RESULT_OK) {
                // The editor returns the new text as the "edit" extra; editOtherItem set
                // editMemberInfoRequestId before starting it.
                updateMemberInfoHttp(data.getExtras().getString("edit"));
            }
            break;
        }
    }

    /**
     * Builds a request for the system crop activity: a 1:1 box scaled to 256 by 256 pixels and
     * saved as JPEG to dst, with the bitmap also asked for in the result.
     */
    private Intent createCropIntent(Uri src, Uri dst) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
        return intent;
    }

    /**
     * On API 19 and above, the content behind src is streamed in 4096-byte chunks into crop_temp
     * in the external files directory, and that file's Uri is returned. Below 19, src comes back
     * unchanged. The streams and the descriptor are closed in finally even when the copy throws.
     */
    private Uri getImageUri(Uri src) throws IOException {
        if (Build.VERSION.SDK_INT >= 19) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            File fileCopy = null;
            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(src, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                inputStream = new FileInputStream(fileDescriptor);
                fileCopy = new File(getExternalFilesDir(null), "crop_temp");
                outputStream = new FileOutputStream(fileCopy);
                byte[] bytes = new byte[4096];
                int read;
                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
                src = Uri.fromFile(fileCopy);
            } finally {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
                if (parcelFileDescriptor != null)
                    parcelFileDescriptor.close();
            }
        }
        return src;
    }

    // 上传头像图片
    public void UploadFaceImage(String url, final String fileName, File file) {
        if (!Tools.checkNetwork(this)) {
            toast.showToast(getString(R.string.error_network_connect_fail));
        } else {
            // Reset before each upload; only this request's accepted reply sets it back to true.
            isUploadSuccess = false;
            RequestParams params = new RequestParams();
            params.addBodyParameter("fileName", fileName);
            params.addBodyParameter("imageFile", file);
            params.addHeader("cookie", sessionId);
            loadingDialog.show();
            // The dialog's window views exist only after it has been shown, so the background and
            // text colour are set after show(), once per activity.
            if (!hasSetDialogStyle) {
                hasSetDialogStyle = true;
                final View dialogView = loadingDialog.getWindow().getDecorView();
                final FrameLayout fl = (FrameLayout) dialogView.findViewById(android.R.id.custom);
                fl.setBackgroundResource(R.drawable.corners_layout);
                TextView textView = (TextView) dialogView.findViewById(android.R.id.message);
                textView.setTextColor(getResources().getColor(R.color.black_text));
            }

            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    loadingDialog.dismiss();
                    BaseResponse res = convertResponse(objectResponseInfo, BaseResponse.class);
                    toast.showToast(res.getMsg());
                    // Any result code other than BaseResponse.ERROR counts as success: the
                    // member's image becomes the uploaded file name and is saved, then mHandler
                    // redraws both faces.
                    if (res.getResultCode() != BaseResponse.ERROR) {
                        member.setImage(fileName);
                        saveMember(JSONHelper.objToJson(member));
                        isUploadSuccess = true;
                        mHandler.sendMessage(new Message());
                    } else {
                        // The error path reuses onFailure, so the failure toast follows the
                        // server's message.
                        onFailure(null, res.getMsg());
                    }
                }

                public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                    toast.showToast("上传失败");
                    loadingDialog.dismiss();
                }
            });
        }
    }

    // ----------------选择性别-----------
    private int selectedSexIndex = 0;
    /**
     * Only records the tapped choice; nothing is sent until the positive button is pressed.
     */
    DialogInterface.OnClickListener selectSexClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            selectedSexIndex = which;

        }
    };
    DialogInterface.OnClickListener confirmSexClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Row 1 is the sex row, so the update swaps the new value into the "sex" key.
            editMemberInfoRequestId = 1;
            switch (selectedSexIndex) {
            case 0: {
                updateMemberInfoHttp(Constants.SEX_MALE);
                break;
            }
            case 1: {
                // The selection is reset to 0 after choosing female. editSexClick sets it to the
                // stored sex each time the dialog opens.
                selectedSexIndex = 0;
                updateMemberInfoHttp(Constants.SEX_FEMALE);
                break;
            }
            }
        }
    };

    // ----------------他项---------------
    public void editOtherItem(int id) {
        // Example: id 3 gives the title "更改邮箱", a max length of 30, the "email" filter and the
        // current email as the starting text.
        editMemberInfoTitleText = "更改" + memberInfoStringTitle[id][0];
        editMemberInfoRequestId = id;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("TitleText", editMemberInfoTitleText);
        bundle.putInt("textMaxLength", Integer.parseInt(memberInfoStringTitle[id][1]));
        bundle.putString("filter", memberInfoStringTitle[id][2]);
        bundle.putString("contentText", memberInfoString[id][1]);
        intent.putExtras(bundle);
        intent.setClass(MemberActivity.this, EditMemberInfoActivity.class);
        // The edited text returns through onActivityResult under EDIT_REQUEST_CODE.
        startActivityForResult(intent, EDIT_REQUEST_CODE);
    }

    public void editSexClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_DeviceDefault_Dialog_NoTitle);
        // The list preselects the stored sex, 1 for female and otherwise 0. selectedSexIndex
        // starts from the same value, so confirming without a tap keeps the stored sex.
        int defaultSelected = 0;
        if (member.getSex().equals(Constants.SEX_FEMALE)) {
            defaultSelected = 1;
        }
        selectedSexIndex = defaultSelected;
        builder.setSingleChoiceItems(new String[] { "男", "女" }, defaultSelected, selectSexClickListener);
        builder.setPositiveButton("确定", confirmSexClickListener);
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    // ---------------barcode-----------

    public void Barcode_memberInfo_click(String BarCode) {
        ImageView image = new ImageView(this);
        // The barcode string is drawn as a 600 by 600 pixel code bitmap and shown in a dialog.
        image.setImageBitmap(ImageHelper.create2DCoderBitmap(BarCode, 600, 600));
        DialogUtil.dialogBuilder(this, 0, image).create().show();
    }

}
