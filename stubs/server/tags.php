<?php
// Stand-in for the app's back end: GET tags.php?last_id=N, the tags after N, oldest first.
require __DIR__ . '/common.php';

$db = load();
$last = (int) param('last_id', 0);
$tags = [];
foreach ($db['tags'] as $tag) {
    if ($tag['id'] > $last) {
        $queries = array_filter($db['doubts'], function ($d) use ($tag) { return in_array($tag['tag'], tag_list($d)); });
        $tags[] = $tag + ['queries' => count($queries)];
    }
}
usort($tags, function ($a, $b) { return $a['id'] - $b['id']; });
reply($tags);
