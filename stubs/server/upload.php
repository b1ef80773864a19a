<?php
// Stand-in for the app's back end: POST upload.php?domain=H stores the multipart "file" under
// uploads/ and replies with the link that serves it from host H.
require __DIR__ . '/common.php';

$dir = __DIR__ . '/uploads';
if (!is_dir($dir)) {
    mkdir($dir);
}
$name = uniqid() . '-' . basename($_FILES['file']['name']);
move_uploaded_file($_FILES['file']['tmp_name'], "$dir/$name");
reply(['filelink' => 'http://' . param('domain') . '/uploads/' . rawurlencode($name)]);
